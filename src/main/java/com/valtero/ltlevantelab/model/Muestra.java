/*
 * Holds one sample's string fields, with a getter and setter each. CardAdapter and FiltroAdapter
 * read cod_lab, estado, fecha and ref_ext to fill a row, and pass the whole object on when a row
 * is tapped.
 */
package com.valtero.ltlevantelab.model;

public class Muestra {

    public String getInforme() {
        return informe;
    }

    public void setInforme(String informe) {
        this.informe = informe;
    }

    /**
     * ref_ext is the value the adapters show in their client reference view.
     */
    private  String cod_lab, estado, fecha, ref_ext;


    public String getExternal_reference() {
        return external_reference;
    }

    public void setExternal_reference(String external_reference) {
        this.external_reference = external_reference;
    }

    /**
     * external_reference, sample_id and informe are only stored here; neither adapter reads them.
     */
    private String external_reference;

    public String getSample_id() {
        return sample_id;
    }

    public void setSample_id(String sample_id) {
        this.sample_id = sample_id;
    }

    private String sample_id;
    private  String informe;


    public String getRef_ext() {
        return ref_ext;
    }

    public void setRef_ext(String ref_ext) {
        this.ref_ext = ref_ext;
    }

    public String getCod_lab() {
        return cod_lab;
    }

    public void setCod_lab(String cod_lab) {
        this.cod_lab = cod_lab;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * The adapters switch on this value, expecting one of C, A, V, P or X to pick a status icon.
     */
    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
