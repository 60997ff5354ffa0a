// Stand-in for the Facebook SDK's CallbackManager.
package social.facebook;

public interface f_2 {
}
