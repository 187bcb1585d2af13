package kr.co.prinoto.siteaccess.presentation.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kr.co.prinoto.siteaccess.R
import kr.co.prinoto.siteaccess.presentation.theme.HHIFigmaIcons
import kr.co.prinoto.siteaccess.presentation.theme.HHISecurityTheme
import kr.co.prinoto.siteaccess.presentation.theme.AppBackground
import kr.co.prinoto.siteaccess.presentation.theme.Neutral10
import kr.co.prinoto.siteaccess.presentation.theme.ScreenTitle

/**
 * Top App Bar
 *
 * 세 가지 레이아웃 지원:
 * 1. 로고 + 알림/메뉴 아이콘: showLogo=true (좌측 로고, 우측 아이콘)
 * 2. 좌측 뒤로가기 + 우측 알림/메뉴 아이콘: showLogo=false, showBackButton=true, title=null
 * 3. 상단 뒤로가기 + 그 아래 큰 제목: showLogo=false, showBackButton=true, title 제공
 *    (2줄 구조 - 상단 40px(뒤로가기) + 메인 콘텐츠(페이지 제목))
 *
 * @param showLogo 로고 표시 여부
 * @param title 페이지 제목 (제공 시 Screen Title 영역 표시)
 * @param showBackButton 뒤로가기 버튼 표시 여부
 * @param showNotificationIcon 알림 아이콘 표시 여부
 * @param showMenuIcon 메뉴 아이콘 표시 여부
 * @param onBackClick 뒤로가기 클릭 콜백
 * @param onNotificationClick 알림 클릭 콜백
 * @param onMenuClick 메뉴 클릭 콜백
 */
@Composable
fun HHITopAppBar(
    showLogo: Boolean = true,
    title: String? = null,
    showBackButton: Boolean = false,
    showNotificationIcon: Boolean = true,
    showMenuIcon: Boolean = true,
    onBackClick: () -> Unit = {},
    onNotificationClick: () -> Unit = {},
    onMenuClick: () -> Unit = {}
) {
    Surface(
        color = AppBackground
    ) {
        // statusBarsPadding sits inside the Surface, so the appBackground colour also fills the
        // area behind the status bar, while the content starts below it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding() // Safe Area Top
        ) {
            // Top Row: Logo or Back Button + Actions
            if (showLogo || showNotificationIcon || showMenuIcon || (showBackButton && title == null)) {
                // This row appears whenever it has something to show. With showLogo=false, a title
                // and any action icon, it holds only the icons and the back button moves to the
                // row below. The 20dp side padding applies only when the back button sits here;
                // otherwise it is 16dp.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = if (showBackButton && title == null && !showLogo) 20.dp else 16.dp,
                            vertical = 12.dp
                        ),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left: Logo or Back Button
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The logo takes precedence over the back button. With showLogo=true,
                        // showBackButton=true and no title, no back button is drawn anywhere,
                        // because the lower row also requires a title.
                        if (showLogo) {
                            // 로고, 높이 24px
                            Image(
                                painter = painterResource(id = R.drawable.hhi_color_ko),
                                contentDescription = "Example Company",
                                modifier = Modifier.height(24.dp)
                            )
                        } else if (showBackButton && title == null) {
                            // 뒤로가기 버튼 (title이 없는 경우)
                            Icon(
                                painter = painterResource(id = HHIFigmaIcons.ArrowBackIos),
                                contentDescription = "Back",
                                modifier = Modifier
                                    .size(24.dp)
                                    .clickable(onClick = onBackClick),
                                tint = Neutral10
                            )
                        }
                    }

                    // Right: Action Icons (40x40px touch targets)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each action is a 40dp clickable box around a 24dp icon, which leaves 8dp
                        // on every side. With the 16dp row padding, the rightmost icon's visible
                        // edge sits 24dp from the screen edge.
                        if (showNotificationIcon) {
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clickable(onClick = onNotificationClick),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(id = HHIFigmaIcons.Notifications),
                                    contentDescription = "Notifications",
                                    modifier = Modifier.size(24.dp),
                                    tint = Neutral10
                                )
                            }
                        }

                        if (showMenuIcon) {
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .clickable(onClick = onMenuClick),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(id = HHIFigmaIcons.Settings),
                                    contentDescription = "Menu",
                                    modifier = Modifier.size(24.dp),
                                    tint = Neutral10
                                )
                            }
                        }
                    }
                }
            }

            // Bottom Row: Back Button + Title (showBackButton=true and title!=null)
            if (showBackButton && title != null) {
                // Gap between top and bottom row
                if (!showLogo && !showNotificationIcon && !showMenuIcon) {
                    // If no top row content, add some top spacing
                    Spacer(modifier = Modifier.height(10.dp))
                }

                // The 10dp spacer above is added only when the top row was skipped; in this branch
                // that happens exactly when the logo and both icons are off. The height is set
                // before the padding, so the row stays 40dp tall, and the 20dp inset lines the
                // back icon up with the title below.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp) // 높이 40px
                        .padding(horizontal = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Back Button only (title은 아래에 별도 표시)
                    Icon(
                        painter = painterResource(id = HHIFigmaIcons.ArrowBackIos),
                        contentDescription = "Back",
                        modifier = Modifier
                            .size(24.dp)
                            .clickable(onClick = onBackClick),
                        tint = Neutral10
                    )
                }
            }

            // Screen Title (padding 12px top, 20px sides)
            // Title이 제공된 경우 항상 표시
            if (title != null) {
                // This depends only on the title being non-null, not on showBackButton. With a
                // title but no back button, no back icon is drawn.
                Text(
                    text = title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)  // padding 20px sides
                        .padding(top = 12.dp),        // padding 12px top
                    color = Neutral10,
                    style = ScreenTitle
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun HHITopAppBarLogoPreview() {
    HHISecurityTheme {
        // This is layout 1. showBackButton keeps its false default, so no back button appears.
        HHITopAppBar(
            showLogo = true,
            showNotificationIcon = true,
            showMenuIcon = true
        )
    }
}

@Preview(showBackground = true)
@Composable
fun HHITopAppBarTitlePreview() {
    HHISecurityTheme {
        // This is layout 3. The logo and both icons are off, so the top row is skipped and the
        // 10dp spacer comes before the back-button row.
        HHITopAppBar(
            showLogo = false,
            showBackButton = true,
            showNotificationIcon = false,
            showMenuIcon = false,
            title = "제목"
        )
    }
}
