// Stand-in for libGDX's BufferUtils natives: direct buffers and copies done in Java.
package gdxhost;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.badlogic.gdx.utils.BufferUtils;

@Implements(value = BufferUtils.class, isInAndroidSdk = false)
public class ShadowBufferUtils {

	/**
	 * Frees nothing, where libGDX releases the native memory that newDisposableByteBuffer
	 * allocated; here that direct buffer is left to the garbage collector.
	 */
	@Implementation
	protected static void freeMemory(ByteBuffer buffer) {
	}

	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
	}

	@Implementation
	protected static long getBufferAddress(Buffer buffer) {
		// An identity hash, not the native address libGDX returns, so it points at no memory and
		// two buffers can share it.
		return System.identityHashCode(buffer);
	}

	@Implementation
	protected static void clear(ByteBuffer buffer, int numBytes) {
		for (int i = 0; i < numBytes; i++) {
			buffer.put(i, (byte) 0);
		}
	}

	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		write(bytes(src, offset, numFloats), dst, 0);
	}

	@Implementation
	protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		write(ByteBuffer.wrap(src, srcOffset, numBytes).slice(), dst, dstOffset);
	}

	@Implementation
	protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer bytes = allocate(numBytes);
		bytes.asCharBuffer().put(src, srcOffset, numBytes / 2);
		write(bytes, dst, dstOffset);
	}

	@Implementation
	protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer bytes = allocate(numBytes);
		bytes.asShortBuffer().put(src, srcOffset, numBytes / 2);
		write(bytes, dst, dstOffset);
	}

	@Implementation
	protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer bytes = allocate(numBytes);
		bytes.asIntBuffer().put(src, srcOffset, numBytes / 4);
		write(bytes, dst, dstOffset);
	}

	@Implementation
	protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer bytes = allocate(numBytes);
		bytes.asLongBuffer().put(src, srcOffset, numBytes / 8);
		write(bytes, dst, dstOffset);
	}

	@Implementation
	protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		write(bytes(src, srcOffset, numBytes / 4), dst, dstOffset);
	}

	@Implementation
	protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer bytes = allocate(numBytes);
		bytes.asDoubleBuffer().put(src, srcOffset, numBytes / 8);
		write(bytes, dst, dstOffset);
	}

	@Implementation
	protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		ByteBuffer bytes = allocate(numBytes);
		read(src, srcOffset, bytes);
		write(bytes, dst, dstOffset);
	}

	private static ByteBuffer allocate(int numBytes) {
		return ByteBuffer.allocate(numBytes).order(ByteOrder.nativeOrder());
	}

	private static ByteBuffer bytes(float[] src, int offset, int count) {
		ByteBuffer bytes = allocate(count * 4);
		bytes.asFloatBuffer().put(src, offset, count);
		return bytes;
	}

	/** Writes the bytes at byte offset dstOffset of the buffer's start, whatever its element type. */
	private static void write(ByteBuffer bytes, Buffer dst, int dstOffset) {
		bytes = bytes.duplicate().order(ByteOrder.nativeOrder());
		bytes.position(0);
		if (dst instanceof ByteBuffer) {
			ByteBuffer d = ((ByteBuffer) dst).duplicate();
			d.clear();
			d.position(dstOffset);
			d.put(bytes);
		} else if (dst instanceof FloatBuffer) {
			FloatBuffer s = bytes.asFloatBuffer();
			for (int i = 0; i < s.limit(); i++) ((FloatBuffer) dst).put(dstOffset / 4 + i, s.get(i));
		} else if (dst instanceof ShortBuffer) {
			ShortBuffer s = bytes.asShortBuffer();
			for (int i = 0; i < s.limit(); i++) ((ShortBuffer) dst).put(dstOffset / 2 + i, s.get(i));
		} else if (dst instanceof IntBuffer) {
			IntBuffer s = bytes.asIntBuffer();
			for (int i = 0; i < s.limit(); i++) ((IntBuffer) dst).put(dstOffset / 4 + i, s.get(i));
		} else if (dst instanceof CharBuffer) {
			CharBuffer s = bytes.asCharBuffer();
			for (int i = 0; i < s.limit(); i++) ((CharBuffer) dst).put(dstOffset / 2 + i, s.get(i));
		} else if (dst instanceof LongBuffer) {
			LongBuffer s = bytes.asLongBuffer();
			for (int i = 0; i < s.limit(); i++) ((LongBuffer) dst).put(dstOffset / 8 + i, s.get(i));
		} else if (dst instanceof DoubleBuffer) {
			DoubleBuffer s = bytes.asDoubleBuffer();
			for (int i = 0; i < s.limit(); i++) ((DoubleBuffer) dst).put(dstOffset / 8 + i, s.get(i));
		}
	}

	/** Reads bytes.capacity() bytes from byte offset srcOffset of the buffer's start. */
	private static void read(Buffer src, int srcOffset, ByteBuffer bytes) {
		// Char, long and double sources are not read and leave the bytes zero, where libGDX's
		// native copies from any direct buffer.
		if (src instanceof ByteBuffer) {
			ByteBuffer s = ((ByteBuffer) src).duplicate();
			s.clear();
			s.position(srcOffset);
			s.limit(srcOffset + bytes.capacity());
			bytes.put(s);
		} else if (src instanceof FloatBuffer) {
			for (int i = 0; i < bytes.capacity() / 4; i++) bytes.putFloat(((FloatBuffer) src).get(srcOffset / 4 + i));
		} else if (src instanceof ShortBuffer) {
			for (int i = 0; i < bytes.capacity() / 2; i++) bytes.putShort(((ShortBuffer) src).get(srcOffset / 2 + i));
		} else if (src instanceof IntBuffer) {
			for (int i = 0; i < bytes.capacity() / 4; i++) bytes.putInt(((IntBuffer) src).get(srcOffset / 4 + i));
		}
		bytes.position(0);
	}
}
