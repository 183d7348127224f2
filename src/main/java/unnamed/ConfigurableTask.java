/*
 * Adds no members, giving ConfigurableTaskBase's contract a second type name.
 */
package unnamed;

public interface ConfigurableTask extends ConfigurableTaskBase {
}
