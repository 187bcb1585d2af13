/*
 * Renders a full-width, clickable Material 3 card that shows either caller-supplied expanded
 * content or a fixed-height collapsed header, chosen only by the isExpanded flag passed in. The
 * component keeps no state of its own: the caller owns the flag and is expected to change it from
 * onClick, so the card switches only when it is recomposed with a new value. Two previews render
 * each branch inside the app theme.
 */
package kr.co.prinoto.siteaccess.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import kr.co.prinoto.siteaccess.presentation.theme.CardDimensions
import kr.co.prinoto.siteaccess.presentation.theme.DarkGrey
import kr.co.prinoto.siteaccess.presentation.theme.Error
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.CardTitle

/**
 * Common Expandable Card Component
 */
@Composable
fun ExpandableCard(
    modifier: Modifier = Modifier,
    isExpanded: Boolean,
    containerColor: Color,
    title: String, 
    onClick: () -> Unit,
    expandedContent: @Composable () -> Unit,
    collapsedContent: @Composable () -> Unit = {
        Text(
            text = title,
            color = Color.White,
            style = CardTitle
        )
    }
) {
    // The caller's modifier comes first and the clickable is added after it, so the whole card
    // surface, including anything expandedContent draws, invokes onClick.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(CardDimensions.cornerRadius),
        colors = CardDefaults.cardColors(containerColor = containerColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // Only one branch is composed at a time, so any remembered state inside expandedContent is
        // discarded when the card collapses.
        if (isExpanded) {
            expandedContent()
        } else {
            // Collapsed Header
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(CardDimensions.collapsedHeight)
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The default collapsedContent shows the title in white CardTitle style. Top-start
                // alignment with 24 dp of start, top and end padding places it in the upper-left
                // of the fixed-height header.
                collapsedContent()
            }
        }
    }
}

/**
 * Shows the expanded branch at 360 dp width, using a 300 dp grey placeholder in place of real
 * content.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
fun ExpandableCardExpandedPreview() {
    HHISecurityTheme {
        ExpandableCard(
            isExpanded = true,
            containerColor = DarkGrey,
            title = "출입 기록 확인",
            onClick = {},
            expandedContent = {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(300.dp)
                        .background(Color.Gray.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text("여기는 펼쳐진 상태입니다.", color = Color.White)
                }
            }
        )
    }
}

/**
 * The collapsed preview passes an empty expandedContent because that branch is never composed
 * while isExpanded is false.
 */
@Preview(showBackground = true, widthDp = 360)
@Composable
fun ExpandableCardCollapsedPreview() {
    HHISecurityTheme {
        ExpandableCard(
            isExpanded = false,
            containerColor = Error,
            title = "출입 기록 확인",
            onClick = {},
            expandedContent = {},
            collapsedContent = {
                Text(
                    text = "출입 기록 확인",
                    color = Color.White,
                    style = CardTitle
                )
            }
        )
    }
}
