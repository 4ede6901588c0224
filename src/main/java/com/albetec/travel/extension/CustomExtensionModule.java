package com.albetec.travel.extension;

import com.albetec.travel.plugin.AlbumPlugin;
import com.albetec.travel.plugin.CameraPlugin;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the IM kit's default plugins with the album and shoot entries.
 */
public class CustomExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new AlbumPlugin());
        plugins.add(new CameraPlugin());
        return plugins;
    }
}
