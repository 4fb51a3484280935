package crypto.aessiv;

import c6.a0_2;
import c6.d0_2;
import c6.f0;
import c6.h_2;
import c6.j_2;
import c6.x_2;
import c6.y_2;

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
public final class AesSivKeyManager implements d0_2 {
  @Override
  public final Class a() {
    return t5.b_2.class;
  }

  @Override
  public final Object b(f0 keysetData, a0_2 registry) throws GeneralSecurityException {
    HashMap entriesMap = new HashMap<>();
    for (int i = 0; i < ((List) keysetData.b).size(); i++) {
      t5.f_2 keyEntry = keysetData.N(i);
      // Entries whose state is not t5.c_2.c are skipped entirely.
      if (keyEntry.c.equals(t5.c_2.c)) {
        t5.b_2 primitive =
        (t5.b_2)
          registry.d(keyEntry);

        a.a_2 key =
          keyEntry.a();
        j6.a_2 prefix;
        // Only AesSivKey and h_2 keys expose an output prefix; any other key class fails the whole
        // call.
        if (key instanceof AesSivKey) {
            prefix = ((AesSivKey) key).outputPrefix;
        } else if (key instanceof h_2) {
            prefix = ((h_2) key).A();
        } else {
            throw new GeneralSecurityException(
                "Cannot get output prefix for key of class "
                    + key.getClass().getName()
                    + " with parameters "
                    + key.q());
        }
        a6.c_2 pe = new a6.c_2(primitive, keyEntry.d);
          byte[] identifier = prefix.a;
          // A prefix of any length other than 0 or 5 bytes makes the whole call return null, not
          // just skip this entry.
          if (identifier.length != 0 && identifier.length != 5) {
              Logger.warn("PrefixMap only supports 0 and 5 byte prefixes");
              return null;
          }

          List list;
          // Entries are grouped by prefix as the map key, each list kept in keyset order.
          if (entriesMap.containsKey(prefix)) {
              list = (List) entriesMap.get(prefix);
          } else {
              list = new ArrayList<>();
              entriesMap.put(prefix, list);
          }
          list.add(pe);
      }
    }
    if (((Map) keysetData.c).get(j_2.class) == null) {
      // The primary's primitive is fetched from the registry again, apart from the loop.
      Object primary = registry.d(keysetData.P());
      return new a6.d(new a6.c_2((t5.b_2) primary, keysetData.P().d), new x_2(entriesMap));
    }
    KeyFactory.fail();
    return null;
  }

  @Override
  public final Class c() {
    return t5.b_2.class;
  }


  /**
   * Shared instance registered by AesSivRegistration.
   */
  public static final AesSivKeyManager instance = new AesSivKeyManager();
  public static final y_2 keySerializer =
      new y_2(h_2.class, t5.b_2.class, new KeyFactory(19));
}
