/*
 * Four constants, RAW, FORM, XML and JSON, with ordinals 0 to 3.
 */
package arc.rest;

public enum RestCallFormat
{
        RAW,
        FORM,
        XML,
        JSON
}
