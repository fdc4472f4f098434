package zone

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.haider.hayzone.R

@RunWith(RobolectricTestRunner::class)
class BuildChainTest {
    @Test
    fun navKeepsFeedAtTheBottomAndNeverEmpties() {
        Nav.tab(Route.Feed)
        Nav.back()
        assertEquals(listOf<Route>(Route.Feed), Nav.stack.toList())
        Nav.tab(Route.Settings)
        assertEquals(listOf(Route.Feed, Route.Settings), Nav.stack.toList())
        Nav.back(); Nav.back()
        assertEquals(listOf<Route>(Route.Feed), Nav.stack.toList())
    }

    @Test
    fun appResourcesResolveFromThePackedApk() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Send", ctx.getString(R.string.voice_send))
        assertNotNull(ctx.getDrawable(R.drawable.stk_hi))
        ctx.resources.openRawResource(R.raw.sfx_like).use { assertTrue(it.read() >= 0) }
    }
}
