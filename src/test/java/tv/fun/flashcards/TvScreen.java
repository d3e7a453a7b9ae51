package tv.fun.flashcards;

/** The screen the app runs on: a 1920x1080 television. */
final class TvScreen {
    static final String QUALIFIERS = "w1280dp-h720dp-land-television-hdpi";

    private TvScreen() {
    }
}
