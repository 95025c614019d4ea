package com.valtero.ltlevantelab.model;

/**
 * Fila de resultado de una muestra: nombre del ensayo, resultado y unidades, tal como los
 * muestra ResultsAdapter.
 */
public class Detalle {

    private String nombre, resultado, unidades;

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getResultado() {
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getUnidades() {
        return unidades;
    }

    public void setUnidades(String unidades) {
        this.unidades = unidades;
    }
}
