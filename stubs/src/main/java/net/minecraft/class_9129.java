// Stand-in for Minecraft's registry byte buffer: a netty ByteBuf the codecs write to and read from.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public class class_9129 {
    public final ByteBuf buf = Unpooled.buffer();
}
