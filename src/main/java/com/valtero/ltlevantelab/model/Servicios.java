/*
 * Declares an empty public class with no fields or methods.
 */
package com.valtero.ltlevantelab.model;

public class Servicios {

}
