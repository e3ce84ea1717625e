/*
 * Opens HorrorWarningScreen at most once per session. It does so only while no world is loaded and
 * either no screen or a class_442 screen is showing, and it stops for good once the screen has
 * opened or dismissForSession has been called.
 */
package com.belmeren.client;

import com.belmeren.client.screen.HorrorWarningScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.minecraft.class_442;

public final class WarningScreenController {
	private static boolean openedThisSession = false;
	private static boolean dismissedThisSession = false;

	private WarningScreenController() {
	}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(WarningScreenController::onEndTick);
	}

	public static void dismissForSession() {
		dismissedThisSession = true;
	}

	private static void onEndTick(class_310 client) {
		if (dismissedThisSession || openedThisSession) {
			return;
		}
		if (client.field_1687 != null) {
			return;
		}
		// If the warning screen is already showing, it counts as opened, so a second copy is never
		// pushed.
		if (client.field_1755 instanceof HorrorWarningScreen) {
			openedThisSession = true;
			return;
		}
		// Any other open screen defers the warning to a later tick rather than replacing that
		// screen.
		if (client.field_1755 != null && !(client.field_1755 instanceof class_442)) {
			return;
		}
		client.method_1507(new HorrorWarningScreen());
		openedThisSession = true;
	}
}
