package crypto.aessiv;

import java.util.Objects;

import com.google.crypto.tink.Parameters;

import java.security.GeneralSecurityException;

/** Parameters of an AES-SIV key: the key size in bytes and the variant. */
public final class AesSivParameters extends Parameters {

  public final int keySize;
  public final Variant variant;

  public AesSivParameters(int keySize, Variant variant) {
    this.keySize = keySize;
    this.variant = variant;
  }

  /** Whether keys with these parameters carry an ID requirement. */
  @Override
  public boolean hasIdRequirement() {
    // Every variant except NO_PREFIX needs an ID, and the builder starts at NO_PREFIX.
    return variant != Variant.NO_PREFIX;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AesSivParameters)) {
      return false;
    }
    AesSivParameters that = (AesSivParameters) o;
    // The class is final, so this field-wise comparison stays symmetric.
    return that.keySize == keySize && that.variant == variant;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, plus the class.
    return Objects.hash(AesSivParameters.class, keySize, variant);
  }

  @Override
  public String toString() {
    return "AesSiv Parameters (variant: " + variant + ", " + keySize + "-byte key)";
  }

  /** Creates a builder of parameters for AES-SIV. */
  public static Builder builder() {
    Builder b = new Builder();
    b.a = null;
    // NO_PREFIX is the variant used when the caller sets none.
    b.b = Variant.NO_PREFIX;
    return b;
  }

  /** Builder of AES-SIV parameters: {@code a} is the key size in bytes, {@code b} the variant. */
  public static final class Builder {
    public Integer a;
    public Variant b;

    /** Sets the key size in bytes. */
    public Builder b(int keySizeBytes) {
      a = keySizeBytes;
      return this;
    }

    /** Builds the parameters; the key size must have been set. */
    public AesSivParameters a() throws GeneralSecurityException {
      if (a == null) {
        throw new GeneralSecurityException("Key size is not set");
      }
      return new AesSivParameters(a, b);
    }
  }
}
