/*
 * Draws a horizontal row of pill-shaped, clickable filter tabs for any item type, with one tab
 * shown as selected. The caller owns the selection: each tap only reports the tapped item through
 * the callback, and the highlight changes only when the caller passes a new selected value.
 */
package kr.co.prinoto.siteaccess.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.BodyLarge
import kr.co.prinoto.siteaccess.presentation.theme.CommonWhite
import kr.co.prinoto.siteaccess.presentation.theme.IconStrokeGray
import kr.co.prinoto.siteaccess.presentation.theme.Neutral20
import kr.co.prinoto.siteaccess.presentation.theme.TabSelectedBlue

/**
 * A tab counts as selected when it equals selectedTab under ==. So if several list items are equal
 * to it, all of them are highlighted, and if none are, no tab is.
 */
@Composable
fun <T> FilterTabs(
    tabs: List<T>,
    selectedTab: T,
    onTabSelected: (T) -> Unit,
    tabLabel: (T) -> String,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        tabs.forEach { tab ->
            val isSelected = tab == selectedTab
            // The corner radius is far larger than the tab's height, so both ends become fully
            // rounded.
            val shape = RoundedCornerShape(59.dp)
            // The order of modifiers matters here. Clipping comes first so the fill and the click
            // ripple stay inside the pill. Padding comes after clickable, so the padded area also
            // responds to taps.
            val tabModifier = Modifier
                .clip(shape)
                .then(
                    if (isSelected) {
                        Modifier.background(TabSelectedBlue)
                    } else {
                        // Unselected tabs are outlined instead of filled. The border reuses the
                        // same shape so the outline follows the rounded ends.
                        Modifier
                            .background(Color.Transparent)
                            .border(1.dp, IconStrokeGray, shape)
                    }
                )
                .clickable { onTabSelected(tab) }
                .padding(horizontal = 24.dp, vertical = 10.dp)

            Box(
                modifier = tabModifier,
                contentAlignment = Alignment.Center
            ) {
                // The text color flips with selection so the label stays readable on either the
                // blue fill or the transparent background.
                Text(
                    text = tabLabel(tab),
                    style = BodyLarge,
                    color = if (isSelected) CommonWhite else Neutral20
                )
            }
        }
    }
}

@Composable
fun FilterTabsPreview() {
    HHISecurityTheme {
        // Sample data uses plain strings, so the label function returns each item unchanged.
        FilterTabs(
            tabs = listOf("All", "Entry", "Exit"),
            selectedTab = "All",
            onTabSelected = {},
            tabLabel = { it }
        )
    }
}
