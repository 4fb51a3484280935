package crypto.aessiv;

import c6.l_2;
import c6.m_2;
import c6.n_2;
import c6.o_2;
import c6.p_2;
import c6.t_2;
import c6.y_2;

import h6.t1_2;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import util.Formatting;
import util.Logger;

import v0.w_2;

/**
 * Initializes AES-SIV: registers the key manager, the serialization components and the key
 * templates.
 */
public abstract class AesSivRegistration {
  static {
    int configNameFieldNumber = t1_2.CONFIG_NAME_FIELD_NUMBER;
    try {
      register();
    } catch (GeneralSecurityException e) {
      // A failure here surfaces while the class loads, and later uses of the class then fail with
      // NoClassDefFoundError.
      throw new ExceptionInInitializerError(e);
    }
  }
  /**
   * Registers the AES-SIV components. When {@code y5.a_2.a()} holds, only the key manager and its
   * serializer are registered.
   */
  public static void register() throws GeneralSecurityException {
    o_2 registry = o_2.b;
    // Registered before any early return, so the key manager and its serializer are present in
    // every mode.
    registry.c(AesSivKeyManager.instance);
    registry.b(AesSivKeyManager.keySerializer);

    if (y5.a_2.a()) {
      return;
    }
    y_2 primitiveConstructor = AesSivConstants.keySerializer;

    // When this check fails, only the key manager stays registered. The templates, parsers and key
    // type info are skipped and a warning is logged.
    if (!Formatting.isAvailable(1)) {
      Logger.warn("Registering AES SIV is not supported in FIPS mode");
      return;
    }
    t_2 protoKeyParser = a6.a_2.a;
    p_2 protoReg = p_2.b;
    protoReg.f(a6.a_2.a);
    protoReg.e(a6.a_2.b);
    protoReg.d(a6.a_2.c);
    protoReg.c(a6.a_2.d);
    registry.b(AesSivConstants.keySerializer);

    n_2 templates = n_2.b;
    HashMap parametersByName = new HashMap<>();
    // AES256_SIV uses the TINK default. AES256_SIV_RAW has the same 64-byte key with no prefix.
    parametersByName.put("AES256_SIV", AesSivDefaults.defaultParameters);
    w_2 rawBuilder = AesSivParameters.builder();
    rawBuilder.b(64);
    rawBuilder.b = Variant.NO_PREFIX;
    parametersByName.put("AES256_SIV_RAW", rawBuilder.a());
    // Only a read-only view is handed over, and the backing map is not kept, so the templates
    // cannot change afterwards.
    templates.b(Collections.unmodifiableMap(parametersByName));

    m_2.b.a(AesSivConstants.keyParser, AesSivParameters.class);
    l_2.b.a(AesSivConstants.keyFormatter, AesSivParameters.class);
    c6.a_2.d.d(AesSivConstants.keyTypeInfo);
  }
}
