// Plain stand-in of the host API for cyrator.
package software.bernie.geckolib.model.data;

/** Look angles (degrees) of an entity for one render; netHeadYaw is head yaw minus body yaw. */
public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
