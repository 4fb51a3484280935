/*
 * Defines how AES-SIV parameters and keys travel as Tink protos under one type URL. Parameters
 * become an AesSivKeyFormat that holds only the key size, and keys become a proto AesSivKey that
 * holds the raw key bytes; both carry the output prefix type. The four static objects wrap the
 * private converters below for Tink's serialization registry. Parsing rejects any other type URL
 * or prefix type before it builds project objects.
 */
package crypto.aessiv;

import com.google.crypto.tink.ProtoKeySerialization;
import com.google.crypto.tink.ProtoKeySerialization.KeyMaterialType;
import com.google.crypto.tink.ProtoKeySerialization.OutputPrefixType;
import com.google.crypto.tink.ProtoParametersSerialization;
import com.google.crypto.tink.SecretKeyAccess;
import com.google.crypto.tink.internal.KeyParser;
import com.google.crypto.tink.internal.KeySerializer;
import com.google.crypto.tink.internal.ParametersParser;
import com.google.crypto.tink.internal.ParametersSerializer;
import com.google.crypto.tink.proto.AesSivKeyFormat;
import com.google.crypto.tink.util.SecretBytes;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.security.GeneralSecurityException;

/** Converts AesSivParameters and AesSivKey to and from Tink's proto form. */
public final class AesSivProtoSerialization {
  private static final String TYPE_URL = "type.googleapis.com/google.crypto.tink.AesSivKey";

  public static final ParametersSerializer<AesSivParameters> PARAMETERS_SERIALIZER =
      ParametersSerializer.create(
          parameters -> ProtoParametersSerialization.create(TYPE_URL,
              toPrefixType(parameters.variant),
              AesSivKeyFormat.newBuilder().setKeySize(parameters.keySize).build().toByteString()),
          AesSivParameters.class);

  public static final ParametersParser PARAMETERS_PARSER =
      ParametersParser.create(AesSivProtoSerialization::parseParameters, TYPE_URL);

  public static final KeySerializer<AesSivKey> KEY_SERIALIZER =
      KeySerializer.create(AesSivProtoSerialization::serializeKey, AesSivKey.class);

  public static final KeyParser KEY_PARSER =
      KeyParser.create(AesSivProtoSerialization::parseKey, TYPE_URL);

  private AesSivProtoSerialization() {}

  /**
   * Only two variants exist, so NO_PREFIX is written as RAW and toVariant reads it back, which
   * lets both TINK and NO_PREFIX round-trip.
   */
  private static OutputPrefixType toPrefixType(Variant variant) {
    return variant == Variant.TINK ? OutputPrefixType.TINK : OutputPrefixType.RAW;
  }

  private static Variant toVariant(OutputPrefixType type) throws GeneralSecurityException {
    if (type.equals(OutputPrefixType.TINK)) {
      return Variant.TINK;
    }
    if (type.equals(OutputPrefixType.RAW)) {
      return Variant.NO_PREFIX;
    }
    // Any other prefix type, such as LEGACY or CRUNCHY, ends here, so such keys and parameters
    // cannot be parsed.
    throw new GeneralSecurityException("Unsupported output prefix type for AES-SIV: " + type);
  }

  private static AesSivParameters parseParameters(ProtoParametersSerialization serialization)
      throws GeneralSecurityException {
    if (!serialization.getTypeUrl().equals(TYPE_URL)) {
      throw new GeneralSecurityException("Wrong type URL for AES-SIV parameters: "
          + serialization.getTypeUrl());
    }
    AesSivKeyFormat format;
    try {
      format = AesSivKeyFormat.parseFrom(
          serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
    } catch (InvalidProtocolBufferException e) {
      throw new GeneralSecurityException("Parsing AesSivKeyFormat failed", e);
    }
    return new AesSivParameters(
        format.getKeySize(), toVariant(serialization.getOutputPrefixType()));
  }

  private static ProtoKeySerialization serializeKey(AesSivKey key, SecretKeyAccess access)
      throws GeneralSecurityException {
    // The key bytes are copied out only with a secret key access; without one, requireAccess
    // throws and nothing is serialized.
    byte[] keyBytes = key.primitiveFactory.toByteArray(SecretKeyAccess.requireAccess(access));
    // idRequirement goes along as it is: a TINK key carries its ID and a NO_PREFIX key carries
    // null, as Variant.outputPrefix demands when the key is parsed again.
    return ProtoKeySerialization.create(TYPE_URL,
        com.google.crypto.tink.proto.AesSivKey.newBuilder()
            .setKeyValue(ByteString.copyFrom(keyBytes)).build().toByteString(),
        KeyMaterialType.SYMMETRIC, toPrefixType(key.parameters.variant), key.idRequirement);
  }

  private static AesSivKey parseKey(ProtoKeySerialization serialization, SecretKeyAccess access)
      throws GeneralSecurityException {
    if (!serialization.getTypeUrl().equals(TYPE_URL)) {
      throw new GeneralSecurityException("Wrong type URL for an AES-SIV key: "
          + serialization.getTypeUrl());
    }
    com.google.crypto.tink.proto.AesSivKey protoKey;
    try {
      protoKey = com.google.crypto.tink.proto.AesSivKey.parseFrom(
          serialization.getValue(), ExtensionRegistryLite.getEmptyRegistry());
    } catch (InvalidProtocolBufferException e) {
      throw new GeneralSecurityException("Parsing AesSivKey failed", e);
    }
    // The key size comes from the length of the stored bytes, so a 64-byte key value gives
    // parameters with keySize 64.
    AesSivParameters parameters = new AesSivParameters(
        protoKey.getKeyValue().size(), toVariant(serialization.getOutputPrefixType()));
    // This is null for a RAW serialization. outputPrefix below then rejects an ID that does not
    // fit the variant, so a TINK key without an ID fails here.
    Integer id = serialization.getIdRequirementOrNull();
    return new AesSivKey(parameters,
        SecretBytes.copyFrom(protoKey.getKeyValue().toByteArray(),
            SecretKeyAccess.requireAccess(access)),
        parameters.variant.outputPrefix(id), id);
  }
}
