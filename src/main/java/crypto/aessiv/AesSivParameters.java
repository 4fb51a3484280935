package crypto.aessiv;

import java.util.Objects;

import t5.i_2;

import v0.w_2;

/** Parameters of an AES-SIV key: the key size in bytes and the variant. */
public final class AesSivParameters extends i_2 {

  public final int keySize;
  public final Variant variant;

  public AesSivParameters(int keySize, Variant variant) {
    this.keySize = keySize;
    this.variant = variant;
  }

  /** Whether keys with these parameters carry an ID requirement. */
  @Override
  public boolean a() {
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
  public static w_2 builder() {
    w_2 b = new w_2();
    b.a = null;
    // NO_PREFIX is the variant used when the caller sets none.
    b.b = Variant.NO_PREFIX;
    return b;
  }
}
