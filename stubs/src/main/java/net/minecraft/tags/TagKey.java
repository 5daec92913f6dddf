// Plain stand-in of the host API for cyrator.
package net.minecraft.tags;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag name; its members come from a built-in table plus data/<ns>/tags/<registry>/<path>.json on the class path. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();
    private static final Map<TagKey<?>, Set<ResourceLocation>> BUILT_IN = new ConcurrentHashMap<>();

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return m_203882_(registry, location); }

    /** Adds built-in members (vanilla data the stand-in knows without data packs). */
    static <T> TagKey<T> builtIn(ResourceKey<? extends Registry<T>> registry, String name, String... ids) {
        TagKey<T> t = new TagKey<>(registry, new ResourceLocation(name));
        Set<ResourceLocation> s = new HashSet<>();
        for (String id : ids) s.add(new ResourceLocation(id));
        BUILT_IN.put(t, s);
        return t;
    }
    /**
     * Minecraft's TagKey has no members; there the registry binds tags to entries, while here
     * contains loads and caches them itself.
     */
    public boolean contains(ResourceLocation id) { return MEMBERS.computeIfAbsent(this, TagKey::resolve).contains(id); }

    private static Set<ResourceLocation> resolve(TagKey<?> tag) {
        Set<ResourceLocation> out = new HashSet<>(BUILT_IN.getOrDefault(tag, Set.of()));
        String dir = tag.registry.location().m_135815_();
        String file = "data/" + tag.location.m_135827_() + "/tags/" + (dir.equals("block") ? "blocks" : dir.equals("item") ? "items" : dir) + "/" + tag.location.m_135815_() + ".json";
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (o.has("replace") && o.get("replace").getAsBoolean()) out.clear();
                    for (JsonElement e : o.getAsJsonArray("values")) {
                        // The required flag is ignored and unknown ids are kept; Minecraft skips
                        // missing optional entries and rejects tags with missing required ones.
                        String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (id.startsWith("#")) out.addAll(new TagKey<>(tag.registry, new ResourceLocation(id.substring(1))).membersNoCycle(tag));
                        else out.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (Exception e) { throw new IllegalStateException("cannot read tag file " + file, e); }
        return out;
    }
    private Set<ResourceLocation> membersNoCycle(TagKey<?> from) { return equals(from) ? Set.of() : MEMBERS.computeIfAbsent(this, TagKey::resolve); }
}
