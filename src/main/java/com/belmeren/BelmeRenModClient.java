/*
 * Client-only entry point. It loads the audio and peripheral-unease settings and binds the model
 * layers and renderers for the three custom entities. It assigns render layers to two blocks and
 * registers the optional classic resource pack. It then starts the client controllers that react
 * to ticks, packets and screens. The pack is registered before ClassicPackController starts,
 * because the controller's tick handler looks the pack up by id.
 */
package com.belmeren;

import com.belmeren.block.ModBlocks;
import com.belmeren.client.ClassicPackController;
import com.belmeren.client.WarningScreenController;
import com.belmeren.client.effect.ClientEffectController;
import com.belmeren.client.effect.HushSilenceSystem;
import com.belmeren.client.effect.PeripheralUneaseRenderer;
import com.belmeren.client.effect.PeripheralUneaseSystem;
import com.belmeren.client.meta.BelmeRenMetaAwarenessClient;
import com.belmeren.client.model.EchoModel;
import com.belmeren.client.model.HushModel;
import com.belmeren.client.render.EchoRenderer;
import com.belmeren.client.render.GrayManRenderer;
import com.belmeren.client.render.HushRenderer;
import com.belmeren.client.render.ModModelLayers;
import com.belmeren.config.AudioConfig;
import com.belmeren.config.PeripheralUneaseConfig;
import com.belmeren.entity.ModEntities;
import com.belmeren.network.ModNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class BelmeRenModClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		BelmeRenMod.LOGGER.info("Initializing client");
		AudioConfig.init();
		PeripheralUneaseConfig.init();
		// Model layers are registered here, ahead of the renderers below that are built for the
		// same entities.
		EntityModelLayerRegistry.registerModelLayer(ModModelLayers.ECHO, EchoModel::getTexturedModelData);
		EntityModelLayerRegistry.registerModelLayer(ModModelLayers.HUSH, HushModel::getTexturedModelData);
		EntityRendererRegistry.register(ModEntities.GRAY_MAN, GrayManRenderer::new);
		EntityRendererRegistry.register(ModEntities.ECHO, EchoRenderer::new);
		EntityRendererRegistry.register(ModEntities.HUSH, HushRenderer::new);
		// Both blocks were built with method_22488 in ModBlocks, and here each gets a class_1921
		// render layer instead of the default one.
		BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.OLD_OAK_DOOR, class_1921.method_23581());
		BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.OLD_GLASS, class_1921.method_23583());
		// ClassicPackController finds this pack by the "belmeren:classic_memory" id, so the two
		// names must stay in step.
		registerClassicBuiltinPack();
		// The controller's tick handler needs the pack registered by the line above to exist;
		// without it, findClassicPackId returns null and the controller does nothing.
		ClassicPackController.init();
		ModNetworking.registerClientReceivers();
		ClientEffectController.init();
		HushSilenceSystem.init();
		PeripheralUneaseSystem.init();
		PeripheralUneaseRenderer.init();
		BelmeRenMetaAwarenessClient.init();
		WarningScreenController.init();
	}

	/**
	 * Looks up this mod's own container and registers the classic_memory pack from it under a
	 * readable display name. With NORMAL activation Fabric does not enable the pack by default, so
	 * enabling it is left to ClassicPackController or the player. A missing container logs a
	 * warning and skips registration.
	 */
	private static void registerClassicBuiltinPack() {
		ModContainer container = FabricLoader.getInstance().getModContainer(BelmeRenMod.MOD_ID).orElse(null);
		if (container == null) {
			BelmeRenMod.LOGGER.warn("Failed to register classic builtin resource pack: missing mod container");
			return;
		}
		boolean ok = ResourceManagerHelper.registerBuiltinResourcePack(
				class_2960.method_60655(BelmeRenMod.MOD_ID, "classic_memory"),
				container,
				class_2561.method_43470("The Waiting Classic Memory"),
				ResourcePackActivationType.NORMAL
		);
		// A false result means Fabric did not register the pack. The failure is only logged, and
		// client initialization continues.
		if (!ok) {
			BelmeRenMod.LOGGER.warn("Failed to register builtin resource pack belmeren:classic_memory");
		}
	}
}
