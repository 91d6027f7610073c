/*
 * Builds ShaderPrograms: the font shader comes straight from plain internal files, and any other
 * pair is AES-decrypted to text first. fontShader is compiled when the class first loads, so the
 * class must not be touched before a GL context exists. A failed compile is only logged and the
 * program is returned either way, so callers check isCompiled.
 */
package com.midenor.maze.core2;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class ShaderLoader {

    public static ShaderProgram fontShader = createShader("shaders/font.vert", "shaders/font.frag", true);


    public static ShaderProgram createShader (String vertex, String fragment, boolean fontShader) {
        ShaderProgram shader;

        if (fontShader) {
            shader = new ShaderProgram(com.badlogic.gdx.Gdx.files.internal(vertex), com.badlogic.gdx.Gdx.files.internal(fragment));
        } else {
            // On any failure either call yields an empty string, which then fails to compile and
            // ends up in the error log below.
            String vert = readEncryptedSource(vertex);
            String frag = readEncryptedSource(fragment);
            shader = new ShaderProgram(vert, frag);
        }

        if (!shader.isCompiled()) {
            com.badlogic.gdx.Gdx.app.error("shader", "compilation failed:\n" + shader.getLog() + " " + com.badlogic.gdx.Gdx.files.internal(fragment).readString());
        }

        return shader;
    }


    public static String readEncryptedSource (String file) {
        String text = "";
        try {
            // The key is the raw bytes of a fixed string in the platform charset; AES accepts only
            // 16, 24 or 32 byte keys, and init throws otherwise.
            SecretKey aesKey = createAesKey("AES_KEY_16_BYTES");
            text = decrypt(com.badlogic.gdx.Gdx.files.internal(file).readBytes(), aesKey);
        } catch (Exception ignored) {
        }
        return text;
    }

    public static SecretKey createAesKey (String password) {
        return new SecretKeySpec(password.getBytes(), "AES");
    }

    public static String decrypt (byte[] encrypted, SecretKey secretKey)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher aesCipher;
        // With PKCS5 padding, the input must be a whole number of 16-byte blocks, or doFinal
        // throws IllegalBlockSizeException; the padding is stripped from the result.
        aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aesCipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] bytePlainText = aesCipher.doFinal(encrypted);
        // The decrypted bytes are read as UTF-8 shader source.
        return new String(bytePlainText, "UTF-8");
    }
}
