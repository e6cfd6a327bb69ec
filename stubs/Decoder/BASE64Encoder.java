package Decoder;

/**
 * Stand-in for Decoder.BASE64Encoder (outside code, a repackaged sun.misc-style encoder, not
 * served). Only encode(byte[]), handing on to java.util.Base64.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
