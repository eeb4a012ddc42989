/*
 * Gathers okio's BufferedSource and Source and NIO's ReadableByteChannel under one type and
 * redeclares a set of read methods. StaticMediaSource hands it out as a response body's source.
 */
package unnamed;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;
import okio.Buffer;
import okio.ByteString;
import okio.Source;
import okio.BufferedSource;

public interface BufferSource extends BufferedSource, Source, ReadableByteChannel {
	Buffer buffer();

	ByteString segment(long byteCount);

	String readUtf8Line();

	boolean exhausted();

	boolean rangeEquals(ByteString bytes);

	String readUtf8(long byteCount);

	void require(long byteCount) throws EOFException;

	long bufferSize();

	String readString(Charset charset);

	byte readByte();

	int readInt();

	short readShort();

	void skip(long byteCount);
}
