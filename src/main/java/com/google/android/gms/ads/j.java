package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.hp;
import com.google.android.gms.internal.ads.qo;

import org.json.JSONException;
import org.json.JSONObject;

public final class j {
  private final hp a;
  private final a_2 b;
  private j(hp response) {
    this.a = response;
    qo errorInfo = response.p;
    // Left null when the response carries no error info.
    this.b = errorInfo == null ? null : errorInfo.a();
  }

  /**
   * A null response yields null instead of throwing.
   */
  public static j a(hp response) {
    if (response != null) {
      return new j(response);
    }
    return null;
  }

  @RecentlyNonNull
  public final JSONObject b() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("Adapter", this.a.n);
    jsonObject.put("Latency", this.a.o);
    JSONObject credentials = new JSONObject();
    for (String str : this.a.q.keySet()) {
      credentials.put(str, this.a.q.get(str));
    }
    jsonObject.put("Credentials", credentials);
    a_2 error = this.b;
    // A missing error is written as the string "null", not JSON null.
    jsonObject.put("Ad Error", error == null ? "null" : error.e());
    return jsonObject;
  }

  @Override
  @RecentlyNonNull
  public String toString() {
    String str = "Error forming toString output.";
    try {
      // Indents two spaces; the fixed message is returned if building the JSON fails.
      return b().toString(2);
    } catch (JSONException e) {
      return str;
    }
  }

}
