/*
 * Gathers string constants shared across the app: preference file names and keys, the server
 * address with the endpoint URLs built from it, and the JSON keys read from server replies.
 */
package com.valtero.ltlevantelab.model;

public class Config {

    public static final String SHARED_PREF_LOGIN = "loginapp";
    public static final String SHARED_PREF_FILTER = "filterapp";
    /**
     * Has the same value as NAME_SHARED_PREF, so both refer to one stored entry when used in the
     * same preference file.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_NAMEN = "client";
    public static final String  KEY_PASSWORD = "password";
    public static final String LOGGEDIN_SHARED_PREF = "loggedin";
    public static final String LOGIN_FAILURE = "failure";
    public static final String SET_SHARED_PREF = "setted";
    public static final String NAME_SHARED_PREF = "name";
    public static final String ENSAYO_SHARED_PREF = "ensayo";


    public static final String MIN_SHARED_PREF = "min";
    public static final String MAX_SHARED_PREF = "max";

    public static final String ID_SHARED_PREF = "id";


    //server endpoints
    /** La propiedad del sistema que cambia la dirección del servidor. */
    public static final String PROPIEDAD_SERVIDOR = "ltlevantelab.servidor";
    /** Dirección del servidor, terminada en "/". */
    public static final String SERVIDOR = System.getProperty(PROPIEDAD_SERVIDOR, "https://lab-portal.example/");
    /**
     * Each URL is joined once, when the class is first loaded, so the server property must be set
     * before any Config field is read; setting it later has no effect on these constants.
     */
    public static final String LOGIN_URL = SERVIDOR + "loginappc.php";
    public static final String FILTRO_URL = SERVIDOR + "filtroappc.php";
    public static final String DETALLES_URL = SERVIDOR + "detallesfiltappc.php";
    public static final String NAME_URL = SERVIDOR + "nombreappc.php";
    /**
     * Ends with the page parameter, so callers append a page number: for example, appending 3
     * gives a URL ending in muestrasappc.php?page=3.
     */
    public static final String MUESTRAS_URL = SERVIDOR + "muestrasappc.php?page=";
    /**
     * Ends in a slash, so a name can be appended directly to form a path under it.
     */
    public static final String DOWNLOAD_URL = SERVIDOR + "inf/";

    //key declaration for json objects
    public static final String TAG_COD_LAB = "cod_lab";
    public static final String TAG_REF_EXT = "ref_ext";
    public static final String TAG_SAMPLE = "sample_id";
    public static final String TAG_ESTADO = "estado";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_RESULTADO = "resultado";
    public static final String TAG_UNIDADES = "unidades";
    public static final String TAG_FECHA = "fecha";
    public static final String TAG_IDE = "external_reference";
    public static final String TAG_INFORME = "informe";



}
