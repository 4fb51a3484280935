/*
 * Checks the AES-SIV deterministic AEAD through Tink's keyset API: before each test
 * AesSivRegistration.register() makes the key type known, keyset() builds handles from parameter
 * names with the first entry as primary, and daead() gets the primitive from the registry. The
 * tests cover round trips and tamper failure, a refused key size, decryption across several keys,
 * and a key whose output prefix has an unusual length.
 */
package crypto.aessiv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.RegistryConfiguration;
import com.google.crypto.tink.util.Bytes;
import com.google.crypto.tink.util.SecretBytes;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import org.junit.Before;
import org.junit.Test;

public class AesSivKeyTest {
  private static final byte[] PLAINTEXT = "card 4111".getBytes(StandardCharsets.UTF_8);
  private static final byte[] AD = "payflow".getBytes(StandardCharsets.UTF_8);

  @Before
  public void register() throws GeneralSecurityException {
    AesSivRegistration.register();
  }

  private static DeterministicAead daead(KeysetHandle handle) throws GeneralSecurityException {
    return handle.getPrimitive(RegistryConfiguration.get(), DeterministicAead.class);
  }

  /**
   * Each entry gets a random id so entries built from the same name stay distinct; with no names,
   * getAt(0) throws.
   */
  private static KeysetHandle keyset(String... names) throws GeneralSecurityException {
    KeysetHandle.Builder builder = KeysetHandle.newBuilder();
    for (String name : names) {
      builder.addEntry(KeysetHandle.generateEntryFromParametersName(name).withRandomId());
    }
    builder.getAt(0).makePrimary();
    return builder.build();
  }

  @Test
  public void namedParametersGiveDeterministicAead() throws Exception {
    // AES256_SIV puts the 5-byte key prefix before the 16-byte SIV; AES256_SIV_RAW puts none.
    String[] names = {"AES256_SIV", "AES256_SIV_RAW"};
    // PLAINTEXT is 9 bytes, so the ciphertexts are 9 + 21 = 30 and 9 + 16 = 25 bytes.
    int[] overhead = {21, 16};
    for (int i = 0; i < names.length; i++) {
      DeterministicAead daead = daead(keyset(names[i]));
      byte[] ciphertext = daead.encryptDeterministically(PLAINTEXT, AD);
      assertArrayEquals(ciphertext, daead.encryptDeterministically(PLAINTEXT, AD));
      assertEquals(PLAINTEXT.length + overhead[i], ciphertext.length);
      assertArrayEquals(PLAINTEXT, daead.decryptDeterministically(ciphertext, AD));
      // Flipping the low bit of the last byte must make decryption fail rather than return altered
      // text.
      ciphertext[ciphertext.length - 1] ^= 1;
      assertThrows(GeneralSecurityException.class,
          () -> daead.decryptDeterministically(ciphertext, AD));
    }
  }

  @Test
  public void keySizeOtherThan64IsRefused() throws Exception {
    AesSivParameters parameters = AesSivParameters.builder().b(32).a();
    // The failure comes at build(), not when the parameters are made.
    GeneralSecurityException e = assertThrows(GeneralSecurityException.class,
        () -> KeysetHandle.newBuilder().addEntry(
            KeysetHandle.generateEntryFromParameters(parameters).withRandomId().makePrimary())
            .build());
    assertEquals("invalid key size: 32. Valid keys must have 64 bytes.", e.getMessage());
  }

  @Test
  public void decryptionTriesEveryKeyOfTheCiphertextsPrefixGroup() throws Exception {
    // Two raw entries and one prefixed entry, with the first raw entry primary; newBuilder(handle)
    // copies, so handle itself keeps entry 0 as primary.
    KeysetHandle handle = keyset("AES256_SIV_RAW", "AES256_SIV_RAW", "AES256_SIV");
    for (int other = 1; other <= 2; other++) {
      KeysetHandle.Builder builder = KeysetHandle.newBuilder(handle);
      builder.getAt(other).makePrimary();
      // For other = 1 the ciphertext has no prefix and comes from the second raw key, so
      // decryption must go on past the first raw key; for other = 2 the 5-byte prefix leads to the
      // prefixed key.
      byte[] ciphertext = daead(builder.build()).encryptDeterministically(PLAINTEXT, AD);
      assertArrayEquals(PLAINTEXT, daead(handle).decryptDeterministically(ciphertext, AD));
    }
  }

  @Test
  public void prefixOfAnotherLengthGivesNoPrimitive() throws Exception {
    AesSivParameters parameters = AesSivParameters.builder().b(64).a();
    // A 3-byte output prefix matches neither the 5-byte prefix nor the empty raw one, and
    // getPrimitive then gives null rather than throwing.
    AesSivKey key = new AesSivKey(parameters, SecretBytes.randomBytes(64),
        Bytes.copyFrom(new byte[3]), null);
    KeysetHandle handle = KeysetHandle.newBuilder()
        .addEntry(KeysetHandle.importKey(key).withRandomId().makePrimary()).build();
    assertNull(daead(handle));
  }
}
