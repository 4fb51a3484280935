package crypto.aessiv;

import j0.t_2;

import t5.i_2;

/** Represents an AES key in AES-SIV. */
public final class AesSivKey extends a.a_2 {

  @SuppressWarnings("Immutable")
  public final AesSivParameters parameters;

  /**
   * @param parameters Parameters of the SIV key
   * @param outputPrefix Prefix for keyset
   * @param idRequirement Optional ID requirement
   */
  public AesSivKey(AesSivParameters parameters, t_2 primitiveFactory,
                   j6.a_2 outputPrefix, Integer idRequirement) {
    // Arguments are stored as given and never checked here; a null idRequirement is passed through
    // unchanged by p().
    this.parameters = parameters;
    this.primitiveFactory = primitiveFactory;
    this.outputPrefix = outputPrefix;
    this.idRequirement = idRequirement;
  }

  @SuppressWarnings("Immutable")
  public final t_2 primitiveFactory;
  /**
   * Hands back the AesSivParameters this key was built with.
   */
  @Override
  public final i_2 q() {
    return parameters;
  }
  @SuppressWarnings("Immutable")
  public final j6.a_2 outputPrefix;
  public final Integer idRequirement;

  @Override
  public final Integer p() {
    return idRequirement;
  }
}
