/*
 * Builds one DeterministicAead over a keyset. wrap creates a primitive for each enabled entry,
 * tags it with the entry ID and groups these by the key's output prefix. It then hands the primary
 * entry's primitive and that map to WrappedDeterministicAead. AesSivRegistration registers the
 * shared instance and a primitive constructor for LegacyProtoKey.
 */
package crypto.aessiv;

import com.google.crypto.tink.internal.PrimitiveWrapper.PrimitiveFactory;
import com.google.crypto.tink.internal.PrimitiveWrapper;
import com.google.crypto.tink.KeysetHandleInterface;
import com.google.crypto.tink.internal.LegacyProtoKey;
import com.google.crypto.tink.internal.MonitoringAnnotations;
import com.google.crypto.tink.util.Bytes;
import com.google.crypto.tink.internal.PrimitiveConstructor;
import com.google.crypto.tink.DeterministicAead;
import com.google.crypto.tink.Key;
import com.google.crypto.tink.KeyStatus;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.KeyFactory;
import util.Logger;

/**
 * Combines the enabled keys of a keyset into one primitive, grouping their primitives by output
 * prefix.
 */
public final class AesSivKeyManager
    implements PrimitiveWrapper<DeterministicAead, DeterministicAead> {
  @Override
  public final Class<DeterministicAead> getPrimitiveClass() {
    return DeterministicAead.class;
  }

  @Override
  public final DeterministicAead wrap(KeysetHandleInterface keysetData,
      PrimitiveFactory<DeterministicAead> registry) throws GeneralSecurityException {
    // Maps each output prefix to a list of DeterministicAeadWithId in keyset order, so keys
    // sharing a prefix stay together.
    HashMap entriesMap = new HashMap<>();
    for (int i = 0; i < keysetData.size(); i++) {
      KeysetHandleInterface.Entry keyEntry = keysetData.getAt(i);
      // Entries whose state is not KeyStatus.ENABLED are skipped entirely.
      if (keyEntry.getStatus().equals(KeyStatus.ENABLED)) {
        // The primitive is created before the prefix is examined, so creation errors surface
        // first.
        DeterministicAead primitive =
        (DeterministicAead)
          registry.create(keyEntry);

        Key key =
          keyEntry.getKey();
        Bytes prefix;
        // Only AesSivKey and LegacyProtoKey keys expose an output prefix; any other key class fails the whole
        // call.
        if (key instanceof AesSivKey) {
            prefix = ((AesSivKey) key).outputPrefix;
        } else if (key instanceof LegacyProtoKey) {
            prefix = ((LegacyProtoKey) key).getOutputPrefix();
        } else {
            throw new GeneralSecurityException(
                "Cannot get output prefix for key of class "
                    + key.getClass().getName()
                    + " with parameters "
                    + key.getParameters());
        }
        DeterministicAeadWithId pe = new DeterministicAeadWithId(primitive, keyEntry.getId());
          byte[] identifier = prefix.toByteArray();
          // A prefix other than empty or 5 bytes makes the whole wrap return null after a warning,
          // not just skip this entry.
          if (identifier.length != 0 && identifier.length != 5) {
              Logger.warn("PrefixMap only supports 0 and 5 byte prefixes");
              return null;
          }

          List list;
          if (entriesMap.containsKey(prefix)) {
              list = (List) entriesMap.get(prefix);
          } else {
              list = new ArrayList<>();
              entriesMap.put(prefix, list);
          }
          list.add(pe);
      }
    }
    // Only a keyset without monitoring annotations is wrapped; the primary's primitive is created
    // anew here rather than taken from the map.
    if (keysetData.getAnnotationsOrNull(MonitoringAnnotations.class) == null) {
      Object primary = registry.create(keysetData.getPrimary());
      return new WrappedDeterministicAead(new DeterministicAeadWithId(
          (DeterministicAead) primary, keysetData.getPrimary().getId()), entriesMap);
    }
    // A keyset with monitoring annotations goes to KeyFactory.fail(), and null is returned after
    // it.
    KeyFactory.fail();
    return null;
  }

  @Override
  public final Class<DeterministicAead> getInputPrimitiveClass() {
    return DeterministicAead.class;
  }


  public static final AesSivKeyManager instance = new AesSivKeyManager();
  public static final PrimitiveConstructor<LegacyProtoKey, DeterministicAead> keySerializer =
      PrimitiveConstructor.create(
          new KeyFactory(19), LegacyProtoKey.class, DeterministicAead.class);
}
