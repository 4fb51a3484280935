package crypto.aessiv;

import com.google.crypto.tink.util.SecretBytes;

import com.google.crypto.tink.util.Bytes;
import com.google.crypto.tink.Key;
import java.util.Objects;

/** Represents an AES key in AES-SIV. */
public final class AesSivKey extends Key {

  @SuppressWarnings("Immutable")
  public final AesSivParameters parameters;

  /**
   * @param parameters Parameters of the SIV key
   * @param outputPrefix Prefix for keyset
   * @param idRequirement Optional ID requirement
   */
  public AesSivKey(AesSivParameters parameters, SecretBytes primitiveFactory,
                   Bytes outputPrefix, Integer idRequirement) {
    // Arguments are stored as given and never checked here; a null idRequirement is passed through
    // unchanged by getIdRequirementOrNull().
    this.parameters = parameters;
    this.primitiveFactory = primitiveFactory;
    this.outputPrefix = outputPrefix;
    this.idRequirement = idRequirement;
  }

  @SuppressWarnings("Immutable")
  public final SecretBytes primitiveFactory;
  /**
   * Hands back the AesSivParameters this key was built with.
   */
  @Override
  public final AesSivParameters getParameters() {
    return parameters;
  }
  @SuppressWarnings("Immutable")
  public final Bytes outputPrefix;
  public final Integer idRequirement;

  @Override
  public final Integer getIdRequirementOrNull() {
    return idRequirement;
  }

  @Override
  public boolean equalsKey(Key o) {
    if (!(o instanceof AesSivKey)) {
      return false;
    }
    AesSivKey that = (AesSivKey) o;
    return that.parameters.equals(parameters)
        && that.primitiveFactory.equalsSecretBytes(primitiveFactory)
        && that.outputPrefix.equals(outputPrefix)
        && Objects.equals(that.idRequirement, idRequirement);
  }
}
