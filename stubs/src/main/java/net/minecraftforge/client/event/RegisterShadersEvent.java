// Stand-in for Forge's RegisterShadersEvent: only what the mod calls.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Shaders load from the resource provider; each registered one goes to the host's list and its callback. */
public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceManager resourceProvider;
    private final List<ShaderInstance> shaders;

    public RegisterShadersEvent(ResourceManager resourceProvider, List<ShaderInstance> shaders) {
        this.resourceProvider = resourceProvider;
        this.shaders = shaders;
    }

    public ResourceManager getResourceProvider() {
        return resourceProvider;
    }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        shaders.add(shader);
        onLoaded.accept(shader);
    }
}
