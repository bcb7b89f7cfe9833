import static org.junit.jupiter.api.Assertions.*;
import org.junit.jupiter.api.Test;

class SmokeTest extends PanelTestBase
{
    @Test
    void startsAndShowsValue() throws Exception
    {
        server.values.put("Text", "a¢b");
        file("Main.teq", "background=10,20,30\n" + viewer(10, 10, 100, 50, "value=PPO:Text"));
        open();
        waitFor("value", () -> "a¢b".equals(AppState.teqDataMap.get("Text")));
        waitFor("background", () -> applet.offscreenImage != null && rgb(200, 200) == 0x0a141e);
    }
}
