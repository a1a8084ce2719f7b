/*
 * Holds fixed strings (two keys, two store links, a contact address, an open-target value and ten
 * provider codes), assigned once in a static initializer and exposed only through static getters.
 * The nested accessor, reached through the single companion instance, forwards each call to the
 * static getter of the same name, so both routes return the same string object. Adding a constant
 * means adding a field, its assignment in the static block, a static getter and a forwarding
 * method in the accessor.
 */
package codeline.onlinebills;

public final class Constants {
  private static final String URL_KEY;
  private static final String TITLE_KEY;
  private static final String PLAY_STORE_URL_PREFIX;
  private static final String PLAY_STORE_SEARCH_URL;
  private static final String SUPPORT_EMAIL;
  private static final String OPEN_TARGET;
  private static final String SNGPL_CODE;
  private static final String PESCO_CODE;
  private static final String IESCO_CODE;
  private static final String MEPCO_CODE;
  private static final String GEPCO_CODE;
  private static final String FESCO_CODE;
  private static final String HESCO_CODE;
  private static final String TESCO_CODE;
  private static final String QESCO_CODE;
  private static final String SEPCO_CODE;
  /**
   * Created before the static block below runs, since static initializers execute in textual
   * order. This is harmless because the accessor's constructor reads nothing, and its getters read
   * the fields only when called after class initialization. The private constructor makes this the
   * only instance.
   */
  public static final ConstantsAccessor companion = new ConstantsAccessor();

  static {
    URL_KEY = "url";
    TITLE_KEY = "title";
    // Ends with an empty "id=" query value, so a full link is formed by appending an identifier
    // string to this prefix.
    PLAY_STORE_URL_PREFIX = "http://play.google.com/store/apps/details?id=";
    PLAY_STORE_SEARCH_URL = "https://play.google.com/store/search?q=pub:Example Publisher";
    SUPPORT_EMAIL = "contact@publisher.example";
    OPEN_TARGET = "TO_OPEN";
    // Each of the ten provider codes equals its own field name, so comparisons against these
    // getters are plain string matches.
    SNGPL_CODE = "SNGPL";
    PESCO_CODE = "PESCO";
    IESCO_CODE = "IESCO";
    MEPCO_CODE = "MEPCO";
    GEPCO_CODE = "GEPCO";
    FESCO_CODE = "FESCO";
    HESCO_CODE = "HESCO";
    TESCO_CODE = "TESCO";
    QESCO_CODE = "QESCO";
    SEPCO_CODE = "SEPCO";
  }

  /**
   * The fields are private, so these getters are the only read path from outside; each returns its
   * field unchanged.
   */
  public static final String getUrlKey() {
    return URL_KEY;
  }

  public static final String getTitleKey() {
    return TITLE_KEY;
  }

  public static final String getPlayStoreUrlPrefix() {
    return PLAY_STORE_URL_PREFIX;
  }

  public static final String getPlayStoreSearchUrl() {
    return PLAY_STORE_SEARCH_URL;
  }

  public static final String getSupportEmail() {
    return SUPPORT_EMAIL;
  }

  public static final String getOpenTarget() {
    return OPEN_TARGET;
  }

  public static final String getSngplCode() {
    return SNGPL_CODE;
  }

  public static final String getPescoCode() {
    return PESCO_CODE;
  }

  public static final String getIescoCode() {
    return IESCO_CODE;
  }

  public static final String getMepcoCode() {
    return MEPCO_CODE;
  }

  public static final String getGepcoCode() {
    return GEPCO_CODE;
  }

  public static final String getFescoCode() {
    return FESCO_CODE;
  }

  public static final String getHescoCode() {
    return HESCO_CODE;
  }

  public static final String getTescoCode() {
    return TESCO_CODE;
  }

  public static final String getQescoCode() {
    return QESCO_CODE;
  }

  public static final String getSepcoCode() {
    return SEPCO_CODE;
  }

  /**
   * Gives instance-style access to the same values; each method simply delegates to the static
   * getter in the outer class.
   */
  public static final class ConstantsAccessor {
    private ConstantsAccessor() {
    }

    public final String getUrlKey() {
      return Constants.getUrlKey();
    }

    public final String getTitleKey() {
      return Constants.getTitleKey();
    }

    public final String getPlayStoreUrlPrefix() {
      return Constants.getPlayStoreUrlPrefix();
    }

    public final String getPlayStoreSearchUrl() {
      return Constants.getPlayStoreSearchUrl();
    }

    public final String getSupportEmail() {
      return Constants.getSupportEmail();
    }

    public final String getOpenTarget() {
      return Constants.getOpenTarget();
    }

    public final String getSngplCode() {
      return Constants.getSngplCode();
    }

    public final String getPescoCode() {
      return Constants.getPescoCode();
    }

    public final String getIescoCode() {
      return Constants.getIescoCode();
    }

    public final String getMepcoCode() {
      return Constants.getMepcoCode();
    }

    public final String getGepcoCode() {
      return Constants.getGepcoCode();
    }

    public final String getFescoCode() {
      return Constants.getFescoCode();
    }

    public final String getHescoCode() {
      return Constants.getHescoCode();
    }

    public final String getTescoCode() {
      return Constants.getTescoCode();
    }

    public final String getQescoCode() {
      return Constants.getQescoCode();
    }

    public final String getSepcoCode() {
      return Constants.getSepcoCode();
    }

  }
}
