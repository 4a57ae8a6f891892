/*
 * Encodes a cookie by putting it in the instance and serializing the instance. The private
 * writeObject hook writes the cookie field by field, and the bytes become lowercase hex. Decoding
 * turns hex pairs back into bytes, and readObject builds a new HttpCookie in the same field order,
 * so the two hooks must change together.
 */
package net.garrania.vpnfinder.data.network;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Turns an HttpCookie into a hex String for SharedPreferences and back. The expiry is kept as an
 * absolute time, so a cookie read back after a restart expires when the original would.
 */
public class SerializableHttpCookie implements Serializable {
    /**
     * Changing this makes strings saved before fail to decode, which decode reports as null.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = SerializableHttpCookie.class.getSimpleName();

    /**
     * Transient, so only the hand-written hooks carry the cookie; encode leaves the last encoded
     * cookie here.
     */
    private transient HttpCookie cookie;

    public String encode(HttpCookie cookie) {
        this.cookie = cookie;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
        } catch (IOException e) {
            Log.w(TAG, e);
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // The mask gives 0..255, so every byte is exactly two digits: -1 becomes "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public HttpCookie decode(String encoded) {
        // Each two characters make one byte; a non-hex pair throws NumberFormatException, which is
        // not caught here.
        byte[] bytes = new byte[encoded.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(encoded.substring(i * 2, i * 2 + 2), 16);
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return ((SerializableHttpCookie) in.readObject()).cookie;
        } catch (IOException | ClassNotFoundException e) {
            Log.w(TAG, e);
            return null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getComment());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.isHttpOnly());
        // A negative max age is a session cookie and stays one.
        long maxAge = cookie.getMaxAge();
        // Example: a max age of 3600 s saved at T ms stores T + 3,600,000.
        out.writeLong(maxAge < 0 ? -1 : System.currentTimeMillis() + maxAge * 1000);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Arguments are evaluated left to right, so name is read before value, as they were
        // written.
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setPath((String) in.readObject());
        cookie.setComment((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setHttpOnly(in.readBoolean());
        long expiresAt = in.readLong();
        // Read 600,000 ms later, the example gives (3,600,000 - 600,000) / 1000 = 3000 s. A time
        // already past clamps to 0, which keeps the cookie expired instead of turning it into a
        // session cookie.
        cookie.setMaxAge(expiresAt < 0 ? -1 : Math.max(0, (expiresAt - System.currentTimeMillis()) / 1000));
    }
}
