/*
 * Receives the result code of a feedback submission.
 */
package feedback;

public interface FeedBackView {

    void onSubmitResult(int result);
}
