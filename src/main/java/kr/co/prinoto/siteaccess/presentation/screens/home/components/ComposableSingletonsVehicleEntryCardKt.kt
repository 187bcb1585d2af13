/*
 * Holds two preview lambdas for VehicleEntryCard, each built once under its own key and cast to a
 * function of Composer and Int. One passes true with a User and a Vehicle, the other passes false
 * with both models null.
 */
package kr.co.prinoto.siteaccess.presentation.screens.home.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import kr.co.prinoto.siteaccess.data.models.User
import kr.co.prinoto.siteaccess.data.models.Vehicle

@Suppress("UNCHECKED_CAST")
object ComposableSingletonsVehicleEntryCardKt {
    internal var expandedPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1172084814, false,
            @Composable {
                VehicleEntryCard(
                    true,
                    User("1", "홍길동", "0000000", "\uc0ac\uc5c5\uae30\ud68d\ud300", "샘플산업"),
                    Vehicle(
                        "1", "125\uc11c 1234", "홍길동", "0000000",
                        "\uc0ac\uc5c5\uae30\ud68d\ud300", "샘플산업", "08:00 ~ 18:00"
                    ),
                    {}
                )
            }
        ) as Function2<Composer, Int, Unit>

    internal var collapsedPreview: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            1550253374, false,
            @Composable {
                // Nulls for both models show that VehicleEntryCard accepts a missing User and a
                // missing Vehicle.
                VehicleEntryCard(false, null, null, {})
            }
        ) as Function2<Composer, Int, Unit>
}
