// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.core.animation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** Bones of the model last animated, read from its geo JSON (assets/<namespace>/<path> on the class path). */
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<ResourceLocation, Map<String, CoreGeoBone>> models = new HashMap<>();
    private Map<String, CoreGeoBone> bones = Map.of();

    public CoreGeoBone getBone(String name) {
        return bones.get(name);
    }

    public void setActiveModel(ResourceLocation model) {
        // Takes the model's location and reads flat bone names from its JSON on the class path,
        // unlike GeckoLib, which takes a baked model with nested bones.
        bones = model == null ? Map.of() : models.computeIfAbsent(model, AnimationProcessor::loadBones);
    }

    private static Map<String, CoreGeoBone> loadBones(ResourceLocation model) {
        Map<String, CoreGeoBone> bones = new LinkedHashMap<>();
        String path = "assets/" + model.m_135827_() + "/" + model.m_135815_();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return bones;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (root.has("minecraft:geometry")) {
                for (JsonElement geometry : root.getAsJsonArray("minecraft:geometry")) {
                    JsonObject g = geometry.getAsJsonObject();
                    if (g.has("bones")) {
                        for (JsonElement bone : g.getAsJsonArray("bones")) {
                            String name = bone.getAsJsonObject().get("name").getAsString();
                            bones.put(name, new CoreGeoBone(name));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad geo model " + path, e);
        }
        return bones;
    }
}
