/*
 * Holds seven composable lambdas: fixed label text, dialog text and two TagManagementCard
 * previews. Each is built once with composableLambdaInstance under its own integer key and cast to
 * a plain function type whose last two parameters are a Composer and an Int. The three label
 * fields take a RowScope receiver, so they fit row-scoped slots. The rest take no receiver.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kr.co.prinoto.siteaccess.data.models.ConnectionStatus
import kr.co.prinoto.siteaccess.data.models.Tag
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.BodyMedium
import kr.co.prinoto.siteaccess.presentation.theme.BrandTrustedBlue
import kr.co.prinoto.siteaccess.presentation.theme.ButtonText
import kr.co.prinoto.siteaccess.presentation.theme.Neutral10
import kr.co.prinoto.siteaccess.presentation.theme.Neutral40
import kr.co.prinoto.siteaccess.presentation.theme.Neutral60
import kr.co.prinoto.siteaccess.presentation.theme.SectionTitle

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsTagManagementCardKt {
    /**
     * Key 606508459 must stay distinct from the other keys here, since each key identifies its
     * lambda's group. The cast exposes the RowScope receiver, the Composer and the changed-flags
     * Int as ordinary parameters.
     */
    internal var deleteButtonLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
            606508459, false,
            @Composable { _: RowScope -> Text(text = "\uc0ad\uc81c", style = ButtonText) }
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same text as deleteButtonLabel, but drawn in BodyLarge with BrandTrustedBlue instead of
     * ButtonText, so the two look different.
     */
    internal var deleteConfirmLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            -1393674572, false,
            @Composable { _: RowScope -> Text(text = "\uc0ad\uc81c", style = BodyLarge, color = BrandTrustedBlue) }
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Shares deleteConfirmLabel's BodyLarge style but uses Neutral60 and different text, so the
     * pair reads as two distinct actions.
     */
    internal var deleteCancelLabel: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(
            827059570, false,
            @Composable { _: RowScope -> Text(text = "\ucde8\uc18c", style = BodyLarge, color = Neutral60) }
        ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Has no RowScope receiver, so this field and unregisterDialogText cast to Function2 and fit
     * slots that take a plain composable lambda.
     */
    internal var unregisterDialogTitle: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1736902195, false,
            @Composable {
                Text(text = "\ub4f1\ub85d \ud574\uc81c", color = Neutral10, style = SectionTitle)
            }
        ) as Function2<Composer, Int, Unit>

    internal var unregisterDialogText: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1520948524, false,
            @Composable {
                // The embedded \n splits the message onto two lines, both drawn in Neutral40 with
                // BodyMedium.
                Text(
                    text = "TAG \ub4f1\ub85d\uc744 \ud574\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\nBLE \uc5f0\uacb0 \ubc0f CDM \ub4f1\ub85d\uc774 \ud568\uaed8 \ud574\uc81c\ub429\ub2c8\ub2e4.",
                    color = Neutral40,
                    style = BodyMedium
                )
            }
        ) as Function2<Composer, Int, Unit>

    internal var expandedPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1583576174, false,
            @Composable {
                // Passes true, a Tag whose status is ConnectionStatus.CONNECTED, and three no-op
                // callbacks, so the card renders with tag data while its actions do nothing.
                TagManagementCard(
                    true,
                    Tag("1", "7C:F1:2A:9E:45", 15, "2026.01.27 14:20", ConnectionStatus.CONNECTED, "125\uc11c 1234"),
                    {},
                    {},
                    {}
                )
            }
        ) as Function2<Composer, Int, Unit>

    internal var collapsedPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            -1776081064, false,
            @Composable {
                // Passes only two callbacks, so TagManagementCard must default its third one.
                // Passing null shows that its Tag parameter is nullable.
                TagManagementCard(false, null, {}, {})
            }
        ) as Function2<Composer, Int, Unit>
}
