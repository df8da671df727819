/*
 * Four styling kinds; each constructor value equals its ordinal but is discarded.
 */
package arc.styling;

enum Type {

    PARENT(0),
    VARIANT(1),
    CHILD(2),
    PSEUDO_CLASS(3);

    Type(int value) {}

}
