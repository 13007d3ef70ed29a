/*
 * Maps an HTTP status to 1 when a retry is worthwhile and 0 when not: 2xx and 4xx give 0, while
 * 3xx, 5xx and anything below 200 give 1.
 */
package app.support;

/**
 * Classificador de status http.
 */
public class HttpStatusClassifier {

    public static int isRetryableStatus(int status) {
        boolean retriable = true; // default is retry on errors

        if (status >= 200 && status <= 299) {
            retriable = false;
        } else if (status >= 300 && status <= 399) {
            retriable = true;
        } else if (status >= 400 && status <= 499) {
            retriable = false;
        } else if (status >= 500) {
            retriable = true;
        }
        return retriable ? 1 : 0;
    }
}
