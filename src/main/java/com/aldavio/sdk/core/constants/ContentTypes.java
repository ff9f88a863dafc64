/*
 * Three string constants, each equal to its own name, used as content type values.
 */
package com.aldavio.sdk.core.constants;

public interface ContentTypes {

    String URL_CONTENT = "URL_CONTENT";

    String CARD_CONTENT = "CARD_CONTENT";

    String CUSTOM = "CUSTOM";

}
