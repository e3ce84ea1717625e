/*
 * Common entry point that runs on every side when the mod loads. It first initializes
 * configuration, then the block, entity, sound and common-network registrations, and then starts
 * each gameplay system in the order written. Last, it hooks command registration.
 */
package com.belmeren;

import com.belmeren.block.ModBlocks;
import com.belmeren.command.BelmeRenCommands;
import com.belmeren.config.AudioConfig;
import com.belmeren.config.ModConfig;
import com.belmeren.entity.ModEntities;
import com.belmeren.network.ModNetworking;
import com.belmeren.sound.ModSounds;
import com.belmeren.system.EncounterSystem;
import com.belmeren.system.EventDirector;
import com.belmeren.system.HomeVibeSystem;
import com.belmeren.system.JudgementSystem;
import com.belmeren.system.KinRecognitionSystem;
import com.belmeren.system.MemoryDimensionEvent;
import com.belmeren.system.MusicScenarioSystem;
import com.belmeren.system.PeripheralUneaseSyncSystem;
import com.belmeren.system.PlayerActivityTracker;
import com.belmeren.system.PointOfNoReturnEvent;
import com.belmeren.system.SpawnController;
import com.belmeren.system.TensionSystem;
import com.belmeren.system.WorldMemorySystem;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BelmeRenMod implements ModInitializer {
	public static final String MOD_ID = "belmeren";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Initializing The Waiting");

		ModConfig.init();
		AudioConfig.init();
		// ModBlocks.register only logs, but calling it loads the ModBlocks class, which runs its
		// static field initializers and so registers every block and item.
		ModBlocks.register();
		ModEntities.register();
		ModSounds.register();
		ModNetworking.registerCommon();
		PlayerActivityTracker.init();
		WorldMemorySystem.init();
		EncounterSystem.init();
		SpawnController.init();
		TensionSystem.init();
		PointOfNoReturnEvent.init();
		JudgementSystem.init();
		KinRecognitionSystem.init();
		MemoryDimensionEvent.init();
		MusicScenarioSystem.init();
		EventDirector.init();
		HomeVibeSystem.init();
		PeripheralUneaseSyncSystem.init();

		// BelmeRenCommands::register is handed to the Fabric callback rather than called now, so
		// it runs whenever the command dispatcher is built.
		CommandRegistrationCallback.EVENT.register(BelmeRenCommands::register);
	}
}
