/*
 * JNA binding to the Windows Crypt32 library, declaring the CryptoAPI functions and constants used
 * to parse a certificate file and add it to a system certificate store. The library is loaded into
 * INSTANCE when the interface is initialised. W32APIOptions.DEFAULT_OPTIONS selects the
 * wide-character entry points and maps Java Strings to wide strings. Pointer and
 * PointerByReference stand in for native handles and out-parameters.
 */
package com.fenvanix.pontual.agent.cert;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

public interface Crypt32 extends StdCallLibrary {


    /**
     * CryptoAPI constants for the kind of object queried, the accepted content and format types,
     * and the options for opening stores and adding certificates.
     */
    int CERT_QUERY_OBJECT_FILE = 0x00000001;

    int CERT_QUERY_CONTENT_FLAG_ALL = 0x3ffe;

    int CERT_QUERY_FORMAT_FLAG_ALL  = 0x0E;

    int CERT_STORE_PROV_SYSTEM = 10;

    int CERT_STORE_OPEN_EXISTING_FLAG = 0x4000;

    int CERT_SYSTEM_STORE_LOCAL_MACHINE = 0x00020000;

    int CERT_STORE_ADD_ALWAYS = 4;

    /**
     * Name-type selectors for the dwType argument of CertGetNameString.
     */
    public final static int CERT_NAME_EMAIL_TYPE              = 1;

    public final static int CERT_NAME_RDN_TYPE                = 2;

    public final static int CERT_NAME_ATTR_TYPE               = 3;

    public final static int CERT_NAME_SIMPLE_DISPLAY_TYPE     = 4;

    public final static int CERT_NAME_FRIENDLY_DISPLAY_TYPE   = 5;

    public final static int CERT_NAME_DNS_TYPE                = 6;

    public final static int CERT_NAME_URL_TYPE                = 7;

    public final static int CERT_NAME_UPN_TYPE                = 8;

    /**
     * Loaded once during interface initialisation; this fails where the Crypt32 library cannot be
     * found.
     */
    Crypt32 INSTANCE = Native.loadLibrary("Crypt32", Crypt32.class, W32APIOptions.DEFAULT_OPTIONS);

    /**
     * Returns true on success, and ppvContext then receives the parsed certificate context; the
     * Pointer out-parameters may be NULL when their results are not wanted.
     */
    boolean CryptQueryObject(
            int dwObjectType,
            Pointer pvObject,
            int dwExpectedContentTypeFlags,
            int dwExpectedFormatTypeFlags,
            int dwFlags,
            Pointer pdwMsgAndCertEncodingType,
            Pointer pdwContentType,
            Pointer pdwFormatType,
            Pointer phCertStore,
            Pointer phMsg,
            PointerByReference ppvContext);

    Pointer CertOpenSystemStore(Pointer hProv, String szSubSystemProtocol);

    /**
     * lpszStoreProvider is a Pointer because the native parameter accepts either a string or a
     * small integer provider id.
     */
    Pointer CertOpenStore(
            Pointer lpszStoreProvider,
            int dwEncodingType,
            Pointer hCryptProv,
            int dwFlags,
            String pvPara);

    /**
     * ppStoreContext receives the context of the certificate as held in the target store.
     */
    boolean CertAddCertificateContextToStore(
            Pointer hCertStore,
            Pointer pCertContext,
            int dwAddDisposition,
            PointerByReference ppStoreContext);

    Pointer CertEnumCertificatesInStore(Pointer hCertStore, Pointer pPrevCertContext);

    int CertGetNameString(Pointer pCertContext, int dwType, int dwFlags, Pointer pvTypePara, Pointer pszNameString, int cchNameString);

    boolean CertCloseStore(Pointer hCertStore, int dwFlags);

    boolean CertAddEncodedCertificateToSystemStore(String szCertStoreName, Pointer cert, int certSize);

}
