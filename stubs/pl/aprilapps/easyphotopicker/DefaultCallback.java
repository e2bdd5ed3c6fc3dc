// Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker, not served by Maven
// Central): the callbacks an app implements for handleActivityResult.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {
}
