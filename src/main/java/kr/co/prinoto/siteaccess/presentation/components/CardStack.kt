/*
 * Lays out four card slots as one expanded card at the top and the others as an overlapping stack
 * pinned to the bottom, with a divider filling the space between. The caller supplies each card's
 * content as a composable that takes an isExpanded flag. CardStack passes true to the slot named
 * by expandedCard and false to every other slot, which it draws in the stack.
 */
package kr.co.prinoto.siteaccess.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.zIndex
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.presentation.theme.CardDimensions
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.Neutral95

@Composable
fun CardStack(
    modifier: Modifier = Modifier,
    expandedCard: CardType,
    onCardClick: (CardType) -> Unit,
    mobilePassContent: @Composable (isExpanded: Boolean) -> Unit,
    tagManagementContent: @Composable (isExpanded: Boolean) -> Unit,
    mealQRContent: @Composable (isExpanded: Boolean) -> Unit,
    vehicleEntryContent: @Composable (isExpanded: Boolean) -> Unit,
) {
    // The order of this list sets the top-to-bottom order of the collapsed cards in the stack.
    val allCards = listOf(
        CardType.MOBILE_PASS,
        CardType.TAG_MANAGEMENT,
        CardType.MEAL_QR,
        CardType.VEHICLE_ENTRY,
    )

    // Sizes the stack for all cards but one. The first card takes its full height, and each later
    // card adds its height minus the overlap. For example, a collapsedHeight of 80.dp and a
    // stackOverlap of 20.dp give 80 + 60 × 2 = 200.dp, which is the bottom edge of the third card
    // at offset 120.dp.
    val totalStackHeight = CardDimensions.collapsedHeight +
            (CardDimensions.collapsedHeight - CardDimensions.stackOverlap) * (allCards.size - 2)
    // The filter keeps the order of allCards, so the remaining cards close up the gap left by the
    // expanded one.
    val collapsedCards = allCards.filter { it != expandedCard }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 확장된 카드 영역 (위쪽)
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // This is the only place a slot is rendered with true during a composition.
            when (expandedCard) {
                CardType.MOBILE_PASS -> mobilePassContent(true)
                CardType.TAG_MANAGEMENT -> tagManagementContent(true)
                CardType.MEAL_QR -> mealQRContent(true)
                CardType.VEHICLE_ENTRY -> vehicleEntryContent(true)
            }
        }

        // 회색 구분선 영역
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // The weighted parent box takes all leftover height, so the divider sits centred in it
            // and the collapsed stack stays at the bottom.
            HorizontalDivider(
                thickness = 1.dp,
                color = Neutral95,
            )
        }

        // 축소된 카드들 영역 (아래쪽)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(totalStackHeight),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each card is shifted down by index steps. A zIndex of index draws later cards over
            // earlier ones, so each card hides the lower stackOverlap of the card above it.
            collapsedCards.forEachIndexed { index, cardType ->
                Box(
                    modifier = Modifier
                        .offset(y = (CardDimensions.collapsedHeight - CardDimensions.stackOverlap) * index.toFloat())
                        .zIndex(index.toFloat()),
                    contentAlignment = Alignment.TopStart,
                ) {
                    when (cardType) {
                        CardType.MOBILE_PASS -> mobilePassContent(false)
                        CardType.TAG_MANAGEMENT -> tagManagementContent(false)
                        CardType.MEAL_QR -> mealQRContent(false)
                        CardType.VEHICLE_ENTRY -> vehicleEntryContent(false)
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun CardStackPreview() {
    HHISecurityTheme {
        // Each label prints its flag, so this shows one "(true)" card on top and three "(false)"
        // cards stacked below.
        CardStack(
            expandedCard = CardType.MOBILE_PASS,
            onCardClick = {},
            mobilePassContent = { isExpanded -> Text("Mobile Pass ($isExpanded)") },
            tagManagementContent = { isExpanded -> Text("Tag Management ($isExpanded)") },
            mealQRContent = { isExpanded -> Text("Meal QR ($isExpanded)") },
            vehicleEntryContent = { isExpanded -> Text("Vehicle Entry ($isExpanded)") },
        )
    }
}
