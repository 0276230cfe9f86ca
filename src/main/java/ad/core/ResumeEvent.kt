package ad.core;

/**
 * Stateless singleton; the same INSTANCE is reused for every resume.
 */
public final class ResumeEvent extends AdEvent {
    public static final ResumeEvent INSTANCE = new ResumeEvent();
}
