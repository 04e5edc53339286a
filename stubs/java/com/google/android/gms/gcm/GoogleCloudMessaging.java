/*
 * Push stand-in for Google Cloud Messaging: registration answers with a token made from the app's
 * package name and the sender ids (the same input always gives the same token); no server is asked.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging
{
    private final Context context;

    private GoogleCloudMessaging(Context context)
    {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * @return the hex SHA-256 of "<package name>:<sender ids joined by commas>"
     */
    public String register(String... senderIds) throws IOException
    {
        // No server is asked and nothing blocks, unlike GCM registration; IOException comes only
        // if SHA-256 is missing.
        String input = this.context.getPackageName() + ":" + String.join(",", senderIds);

        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        }
    }
}
