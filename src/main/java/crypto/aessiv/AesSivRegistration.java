/*
 * Registers AES-SIV with Tink's global registries, running once when the class initializes and
 * rethrowing any GeneralSecurityException as ExceptionInInitializerError. register first installs
 * the keyset wrapper and the legacy primitive constructor. It stops there in FIPS-only mode or
 * when Formatting.isAvailable(1) is false. Otherwise it adds proto serialization, the AesSivKey
 * constructor, two named parameter templates, the key deriver and creator, and the legacy key
 * manager.
 */
package crypto.aessiv;

import com.google.crypto.tink.internal.MutableKeyCreationRegistry;
import com.google.crypto.tink.internal.MutableKeyDerivationRegistry;
import com.google.crypto.tink.internal.MutableParametersRegistry;
import com.google.crypto.tink.internal.MutablePrimitiveRegistry;
import com.google.crypto.tink.internal.MutableSerializationRegistry;
import com.google.crypto.tink.internal.ParametersSerializer;
import com.google.crypto.tink.internal.PrimitiveConstructor;

import com.google.crypto.tink.proto.RegistryConfig;
import com.google.crypto.tink.internal.KeyManagerRegistry;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;

import util.Formatting;
import util.Logger;

import com.google.crypto.tink.config.internal.TinkFipsUtil;

/**
 * Initializes AES-SIV: registers the key manager, the serialization components and the key
 * templates.
 */
public abstract class AesSivRegistration {
  static {
    int configNameFieldNumber = RegistryConfig.CONFIG_NAME_FIELD_NUMBER;
    try {
      register();
    } catch (GeneralSecurityException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
  /**
   * Registers the AES-SIV components. When {@code TinkFipsUtil.useOnlyFips()} holds, only the key manager and its
   * serializer are registered.
   */
  public static void register() throws GeneralSecurityException {
    MutablePrimitiveRegistry registry = MutablePrimitiveRegistry.globalInstance();
    registry.registerPrimitiveWrapper(AesSivKeyManager.instance);
    registry.registerPrimitiveConstructor(AesSivKeyManager.keySerializer);

    if (TinkFipsUtil.useOnlyFips()) {
      return;
    }
    PrimitiveConstructor primitiveConstructor = AesSivConstants.keySerializer;

    if (!Formatting.isAvailable(1)) {
      Logger.warn("Registering AES SIV is not supported in FIPS mode");
      return;
    }
    ParametersSerializer protoKeyParser = AesSivProtoSerialization.PARAMETERS_SERIALIZER;
    MutableSerializationRegistry protoReg = MutableSerializationRegistry.globalInstance();
    // These serializers and parsers convert AES-SIV parameters and keys to and from their proto
    // form.
    protoReg.registerParametersSerializer(AesSivProtoSerialization.PARAMETERS_SERIALIZER);
    protoReg.registerParametersParser(AesSivProtoSerialization.PARAMETERS_PARSER);
    protoReg.registerKeySerializer(AesSivProtoSerialization.KEY_SERIALIZER);
    protoReg.registerKeyParser(AesSivProtoSerialization.KEY_PARSER);
    registry.registerPrimitiveConstructor(AesSivConstants.keySerializer);

    MutableParametersRegistry templates = MutableParametersRegistry.globalInstance();
    HashMap parametersByName = new HashMap<>();
    // AES256_SIV uses the TINK variant with an output prefix; AES256_SIV_RAW is the same 64-byte
    // key with NO_PREFIX. a() cannot throw here because the size is set.
    parametersByName.put("AES256_SIV", AesSivDefaults.defaultParameters);
    AesSivParameters.Builder rawBuilder = AesSivParameters.builder();
    rawBuilder.b(64);
    rawBuilder.b = Variant.NO_PREFIX;
    parametersByName.put("AES256_SIV_RAW", rawBuilder.a());
    templates.putAll(Collections.unmodifiableMap(parametersByName));

    // Key derivation and new-key creation for AesSivParameters are routed to the deriver and
    // creator held in AesSivConstants.
    MutableKeyDerivationRegistry.globalInstance()
        .add(AesSivConstants.keyParser, AesSivParameters.class);
    MutableKeyCreationRegistry.globalInstance()
        .add(AesSivConstants.keyFormatter, AesSivParameters.class);
    KeyManagerRegistry.globalInstance().registerKeyManager(AesSivConstants.keyTypeInfo, true);
  }
}
