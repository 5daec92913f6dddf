// Plain stand-in of the host API for cyrator.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** Posted once a server has stopped (its world closed). */
public class ServerStoppedEvent extends Event {
}
