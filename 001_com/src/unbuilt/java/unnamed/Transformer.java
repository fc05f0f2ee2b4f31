/*
 * Maps one Operand to another.
 */
package unnamed;

public interface Transformer {
    Operand apply(Operand operand);
}
