// STAND-IN tool: writes the app's encrypted config assets (APIConfig.txt, AppConfig.txt), which the first
// commit lacks, from their plain source in stubs/config/*.json. Encryption only, in the format that the
// app's Utils.decryptAesGcm reads: Base64 of AES/GCM/NoPadding output (ciphertext + 128-bit tag), key =
// Base64-decoded StandInKeys.KEY, IV = UTF-8 bytes of StandInKeys.IV. "${port}" in the source becomes the
// stand-in server's port.
//   usage: java stubs.host.ConfigEncryptor [port] [configDir] [assetsDir]
//   (defaults: StandInServer.DEFAULT_PORT, stubs/config, src/main/assets, relative to the project dir)
package stubs.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ConfigEncryptor {
    /** The config files: plain source name in stubs/config -> asset name. */
    private static final String[][] FILES = {{"APIConfig.json", "APIConfig.txt"}, {"AppConfig.json", "AppConfig.txt"}};
    private static final int GCM_TAG_BITS = 128;

    private ConfigEncryptor() { }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : StandInServer.DEFAULT_PORT;
        File configDir = new File(args.length > 1 ? args[1] : "stubs/config");
        File assetsDir = new File(args.length > 2 ? args[2] : "src/main/assets");
        writeAssets(port, configDir, assetsDir);
    }

    /** Encrypts every config file of configDir, with ${port} filled in, into assetsDir. */
    public static void writeAssets(int port, File configDir, File assetsDir) throws IOException, GeneralSecurityException {
        if (!assetsDir.isDirectory() && !assetsDir.mkdirs()) { throw new IOException("cannot create " + assetsDir); }
        for (String[] file : FILES) {
            String plain = new String(Files.readAllBytes(new File(configDir, file[0]).toPath()), StandardCharsets.UTF_8);
            String encrypted = encrypt(plain.replace("${port}", String.valueOf(port)), StandInKeys.KEY, StandInKeys.IV);
            Files.write(new File(assetsDir, file[1]).toPath(), (encrypted + "\n").getBytes(StandardCharsets.UTF_8));
            System.out.println("wrote " + new File(assetsDir, file[1]) + " (port " + port + ")");
        }
    }

    /** AES-GCM encryption of the UTF-8 text, returned as Base64. */
    public static String encrypt(String plainText, String keyBase64, String ivUtf8) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(keyBase64), "AES"),
                new GCMParameterSpec(GCM_TAG_BITS, ivUtf8.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
    }
}
