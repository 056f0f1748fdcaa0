// Stand-in for the KlikTV player library (not served here): why a login failed.
package rs.pink.kliktvlib;

public interface KlikTVErrorListener {
    void networkError();

    void authenticationError();
}
