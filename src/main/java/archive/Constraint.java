package archive;

/**
 * A restriction on the values of a type, held by KeywordType and ChoiceOption.
 */
public interface Constraint {
}
