/*
 * Holds ten string fields, each with its own getter and setter, and no other logic.
 */
package com.valtero.ltlevantelab.model;

public class Condicion {

    /**
     * Every field starts as null, and the setters store any value, including null or empty,
     * without checks, so readers must handle missing values.
     */
    private String codlab, refcli, refext, refloc, ensayo, antesres, despuesres, fecha_antes, fecha_despues;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    /**
     * Declared apart from the other fields but stored the same way, with no default.
     */
    private String clientid;



    public String getDespuesres() {
        return despuesres;
    }

    public void setDespuesres(String despuesres) {
        this.despuesres = despuesres;
    }


    public String getRefext() {
        return refext;
    }

    public void setRefext(String refext) {
        this.refext = refext;
    }

    public String getCodlab() {
        return codlab;
    }

    public void setCodlab(String codlab) {
        this.codlab = codlab;
    }

    public String getRefcli() {
        return refcli;
    }

    public void setRefcli(String refcli) {
        this.refcli = refcli;
    }

    public String getRefloc() {
        return refloc;
    }

    public void setRefloc(String refloc) {
        this.refloc = refloc;
    }

    public String getEnsayo() {
        return ensayo;
    }

    public void setEnsayo(String ensayo) {
        this.ensayo = ensayo;
    }

    public String getFecha_antes() {
        return fecha_antes;
    }

    public void setFecha_antes(String fecha_antes) {
        this.fecha_antes = fecha_antes;
    }

    public String getFecha_despues() {
        return fecha_despues;
    }

    public void setFecha_despues(String fecha_despues) {
        this.fecha_despues = fecha_despues;
    }

    public String getAntesres() {
        return antesres;
    }

    public void setAntesres(String antesres) {
        this.antesres = antesres;
    }
}
