package kr.co.prinoto.siteaccess.presentation.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 디자인 시스템 버튼 사이즈
 *
 * height: 52dp, cornerRadius: 12dp
 */
object ButtonSize {

    /** 버튼 높이: 52dp */
    val height: Dp = 52.dp

    /** 버튼 모서리 둥글기: 12dp */
    val cornerRadius: Dp = 12.dp
}
