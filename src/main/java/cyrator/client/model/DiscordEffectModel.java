/*
 * Holds no model: the class is final and has only a private constructor, so it can't be created or
 * extended.
 */
package cyrator.client.model;

public final class DiscordEffectModel {
    private DiscordEffectModel() {}
}
