package unnamed;

import java.util.TimerTask;

import multime.MultiME;

// задача закрытия
public final class DismissTask extends TimerTask
{
    // владелец
    private TimedFormScreen owner;

    /**
     * run closes the owner and then cancels itself, so even a repeating schedule fires only once.
     */
    static
    {
        MultiME.classLoaded("bw");
    }

    // конструктор
    public DismissTask(final TimedFormScreen screen)
    {
        // назначим владельца
        owner = screen;
    }

    // запускаем на выполнение
    public final void run()
    {
        // надо закрыть
        owner.goBack();

        // теперь задачку остановим
        cancel();
    }

    public static void staticClinitSuperClone()
    {
        MultiME.classLoaded("bw");
    }

    public static void staticSuperCleaningRoutine()
    {
    }
}
