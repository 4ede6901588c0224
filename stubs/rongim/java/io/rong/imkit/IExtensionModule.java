// Stand-in for RongCloud IMKit 2.x IExtensionModule: a module that offers plugins to the conversation's RongExtension.
package io.rong.imkit;

import java.util.List;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
