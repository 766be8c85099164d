/*
 * Consumer that appends an array of samples to a ByteBuffer as 16-bit values in the buffer's byte
 * order: kind 0 expects an int[] and narrows each element to short, and any other kind expects a
 * short[] written unchanged.
 */
package app.sonar2;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

public final class ShortBufferWriter implements Consumer
{
	public final int kind;
	public final Object data;

	public ShortBufferWriter(Object data, int kind)
	{
		this.kind = kind;
		this.data = data;
	}

	@Override
	public final void accept(Object target)
	{
		int kind = this.kind;

		Object data = this.data;

		switch (kind)
		{
			case 0 :
			{
				int[] values = (int[]) data;
				ByteBuffer buffer = (ByteBuffer)target;
		
				for (int s : values)
				{	
					// The cast keeps only the low 16 bits, so 70000 is written as 4464.
					buffer.putShort((short)s);
				}
				break;
			}
			default :
			{
				short[] values = (short[]) data;
				ByteBuffer buffer = (ByteBuffer)target;
		
				for (short s : values)
				{	
					buffer.putShort(s);
				}
				break;
			}
		}
	}
}
